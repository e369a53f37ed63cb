/*
 * Bumps per-player counters on join, block place and slash command. Each handler goes through
 * count, which holds the lock on PlayerMetrics.mrs while it reads a stat and writes it back plus
 * one.
 */
package org.jaldenex.playermetrics.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.jaldenex.playermetrics.MetricRecorder;
import org.jaldenex.playermetrics.PlayerMetrics;

/**
 * Counts logins, placed blocks and commands in each player's stats.
 */
public class MetricsListeners implements Listener {

    private PlayerMetrics plugin;

    public MetricsListeners(PlayerMetrics instance) {
        this.plugin = instance;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        this.count(e.getPlayer(), "logins");
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        this.count(e.getPlayer(), "blocks.placed");
    }

    /**
     * Counts the first word after the slash, in lower case, unless command_blacklist names it.
     */
    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
        // substring(1) drops the slash, so "/Home x" gives the stat "commands.home"; a bare "/"
        // gives the empty name.
        String name = e.getMessage().substring(1).split(" ")[0].toLowerCase();
        if (!this.plugin.commandBlacklist.contains(name)) this.count(e.getPlayer(), "commands." + name);
    }

    private void count(Player p, String stat) {
        synchronized (PlayerMetrics.mrs) {
            MetricRecorder mr = this.plugin.getRecorder(p);
            // A player without a recorder is skipped; a missing stat reads as 0, so the first
            // count stores 1.
            if (mr != null) mr.updateStat(stat, ((Number) mr.getStat(stat, 0)).intValue() + 1);
        }
    }

}
