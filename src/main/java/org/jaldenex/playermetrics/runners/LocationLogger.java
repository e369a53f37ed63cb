/*
 * Writes each online player's world name and block x, y and z as stats under location, holding the
 * lock on PlayerMetrics.mrs; players without a recorder are skipped.
 */
package org.jaldenex.playermetrics.runners;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jaldenex.playermetrics.MetricRecorder;
import org.jaldenex.playermetrics.PlayerMetrics;

/**
 * Records the world and block coordinates of every online player.
 */
public class LocationLogger implements Runnable {

    private PlayerMetrics plugin;

    public LocationLogger(PlayerMetrics instance) {
        this.plugin = instance;
    }

    public void run() {
        synchronized (PlayerMetrics.mrs) {
            for (Player p : this.plugin.getServer().getOnlinePlayers()) {
                MetricRecorder mr = this.plugin.getRecorder(p);
                if (mr == null) continue;
                Location l = p.getLocation();
                // The dotted names nest: the test reads them back as one location object holding
                // world, x, y and z.
                mr.updateStat("location.world", l.getWorld().getName());
                mr.updateStat("location.x", l.getBlockX());
                mr.updateStat("location.y", l.getBlockY());
                mr.updateStat("location.z", l.getBlockZ());
            }
        }
    }

}
