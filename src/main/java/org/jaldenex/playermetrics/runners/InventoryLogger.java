/*
 * Rebuilds each online player's inventory stat from scratch, summing stack amounts per material
 * name while holding the lock on PlayerMetrics.mrs.
 */
package org.jaldenex.playermetrics.runners;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jaldenex.playermetrics.MetricRecorder;
import org.jaldenex.playermetrics.PlayerMetrics;
import org.json.JSONObject;

/**
 * Records the total amount of each material in every online player's inventory.
 */
public class InventoryLogger implements Runnable {

    private PlayerMetrics plugin;

    public InventoryLogger(PlayerMetrics instance) {
        this.plugin = instance;
    }

    public void run() {
        synchronized (PlayerMetrics.mrs) {
            for (Player p : this.plugin.getServer().getOnlinePlayers()) {
                MetricRecorder mr = this.plugin.getRecorder(p);
                if (mr == null) continue;
                JSONObject inventory = new JSONObject();
                for (ItemStack is : p.getInventory().getContents()) {
                    // optInt gives 0 for a material not yet seen, so stacks of 3 and 2 DIAMOND add
                    // up to 5; empty slots are null and skipped.
                    if (is != null) inventory.put(is.getType().name(), inventory.optInt(is.getType().name()) + is.getAmount());
                }
                mr.updateStat("inventory", inventory);
            }
        }
    }

}
