// Stand-in for Bukkit's Player; the console of the stand-in server sets its fields.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements OfflinePlayer, CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    public boolean online, op;
    public Location location = new Location(new World("world"), 0, 64, 0);

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public boolean isOnline() {
        return this.online;
    }

    /**
     * Grants every permission only to ops; Bukkit also grants non-ops permissions that default to
     * true.
     */
    public boolean hasPermission(String permission) {
        return this.op;
    }

    public void sendMessage(String message) {
        System.out.println("[to " + this.name + "] " + message);
    }

    public Location getLocation() {
        return this.location;
    }

    public PlayerInventory getInventory() {
        return this.inventory;
    }
}
