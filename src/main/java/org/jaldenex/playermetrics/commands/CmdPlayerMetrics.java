/*
 * Handles the playermetrics command. After a permission check it either shows help, schedules
 * one-off asynchronous DataUpdater and MySQLSender runs, or reloads the config into the plugin's
 * fields.
 */
package org.jaldenex.playermetrics.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jaldenex.playermetrics.PlayerMetrics;
import org.jaldenex.playermetrics.runners.DataUpdater;
import org.jaldenex.playermetrics.runners.MySQLSender;

public class CmdPlayerMetrics implements CommandExecutor {

    private PlayerMetrics plugin;

    public CmdPlayerMetrics(PlayerMetrics instance) {
        this.plugin = instance;
    }

    public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("playermetrics")) {
            // Permission is checked before the arguments, so a sender without it sees only the
            // refusal.
            if (!cs.hasPermission("pmetrics.playermetrics")) {
                cs.sendMessage(ChatColor.RED + "You don't have permission for that.");
                return true;
            }
            if (args.length < 1) {
                cs.sendMessage(cmd.getDescription());
                // Returning false makes Bukkit also show the command's usage text.
                return false;
            }
            String subCommand = args[0];
            if (subCommand.equalsIgnoreCase("help") || subCommand.equals("?")) {
                cs.sendMessage(ChatColor.BLUE + "/" + label + " pushstats" + ChatColor.GRAY + " - Saves metrics to their files and sends them to MySQL if enabled.");
                cs.sendMessage(ChatColor.BLUE + "/" + label + " reload" + ChatColor.GRAY + " - Reloads the configuration file.");
            } else {
                if (subCommand.equalsIgnoreCase("pushstats")) {
                    // Both tasks are queued on every pushstats, and the reply is sent without
                    // waiting for either to run.
                    this.plugin.getServer().getScheduler().scheduleAsyncDelayedTask(this.plugin, new DataUpdater());
                    this.plugin.getServer().getScheduler().scheduleAsyncDelayedTask(this.plugin, new MySQLSender(this.plugin));
                    cs.sendMessage(ChatColor.BLUE + "Stats scheduled to be saved and sent to MySQL if enabled.");
                } else if (subCommand.equalsIgnoreCase("reload")) {
                    // reloadConfig must come first so that getConfigOptions reads the newly loaded
                    // file.
                    this.plugin.reloadConfig();
                    this.plugin.getConfigOptions();
                    cs.sendMessage(ChatColor.BLUE + "Reloaded " + ChatColor.GRAY + this.plugin.getDescription().getName() + " v" + this.plugin.getDescription().getVersion() + ChatColor.BLUE + ".");
                } else {
                    cs.sendMessage(ChatColor.RED + "Unknown subcommand! Try the subcommand " + ChatColor.GRAY + "help" + ChatColor.RED + ".");
                }
            }
            // Unknown subcommands also return true, so Bukkit shows only the custom message and
            // not the usage text.
            return true;
        }
        return false;
    }
}
