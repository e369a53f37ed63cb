// Stand-in for Bukkit's PlayerInventory: 36 slots, empty ones null.
package org.bukkit.inventory;

public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];

    public ItemStack[] getContents() {
        return this.contents;
    }
}
