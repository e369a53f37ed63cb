/*
 * Bukkit plugin entry point. It reads the config, optionally opens a ConnectionHolder, registers
 * the listeners and the command, and schedules repeating asynchronous tasks. It owns the static
 * recorder cache, data folder and logger that MetricRecorder and ConnectionHolder read, so
 * onEnable sets these before building either one. At startup each .pdata file becomes a cached
 * recorder. At shutdown every cached recorder is saved and, if MySQL is enabled, pushed to the
 * database before the connection closes.
 */
package org.jaldenex.playermetrics;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.jaldenex.playermetrics.commands.CmdPlayerMetrics;
import org.jaldenex.playermetrics.listeners.MetricsListeners;
import org.jaldenex.playermetrics.runners.DataUpdater;
import org.jaldenex.playermetrics.runners.InventoryLogger;
import org.jaldenex.playermetrics.runners.LocationLogger;
import org.jaldenex.playermetrics.runners.MySQLSender;

public class PlayerMetrics extends JavaPlugin {

    /**
     * Recorders keyed by player name; getRecorder and the MetricRecorder constructor lock on this
     * map to check for and add entries.
     */
    public static final Map<String, MetricRecorder> mrs = new HashMap<String, MetricRecorder>();
    public static File dataFolder;
    public static Logger log;
    public ConnectionHolder ch;
    public List<String> commandBlacklist;
    public boolean useMySQL;
    private String mySQLAddress, mySQLUsername, mySQLPassword, mySQLDatabase, mySQLTablePrefix;
    private int mySQLPort, mySQLFrequency;

    /**
     * Runs from onEnable and from the reload command; every option except command_blacklist falls
     * back to the default shown when it is missing.
     */
    public void getConfigOptions() {
        FileConfiguration config = this.getConfig();
        this.commandBlacklist = config.getStringList("command_blacklist");
        this.useMySQL = config.getBoolean("mysql.enabled", false);
        this.mySQLAddress = config.getString("mysql.address", "localhost");
        this.mySQLUsername = config.getString("mysql.username", "root");
        this.mySQLPassword = config.getString("mysql.password", "");
        this.mySQLDatabase = config.getString("mysql.database", "minecraft");
        this.mySQLTablePrefix = config.getString("mysql.table_prefix", "pm_");
        this.mySQLPort = config.getInt("mysql.port", 3306);
        this.mySQLFrequency = config.getInt("mysql.send_data_every", 90);
    }

    @Override
    public void onEnable() {
        dataFolder = new File(this.getDataFolder(), "metrics");
        log = this.getLogger();
        // The bundled default config is copied only when none exists, so local edits are kept.
        if (!new File(this.getDataFolder(), "config.yml").exists()) this.saveDefaultConfig();
        this.reloadConfig();
        this.getConfigOptions();
        if (this.useMySQL) {
            log.info("Connecting to MySQL...");
            this.ch = new ConnectionHolder(this.mySQLAddress, this.mySQLPort, this.mySQLDatabase, this.mySQLUsername, this.mySQLPassword, this.mySQLTablePrefix);
        }
        PluginManager pm = this.getServer().getPluginManager();
        pm.registerEvents(new MetricsListeners(this), this);
        // Delays and periods are in server ticks, at 20 per second. The data task starts after 1
        // second and repeats every 30 seconds; locations run every 10 seconds and inventories
        // every 20 seconds.
        this.getServer().getScheduler().scheduleAsyncRepeatingTask(this, new DataUpdater(), 20L, 600L);
        this.getServer().getScheduler().scheduleAsyncRepeatingTask(this, new LocationLogger(this), 0L, 200L);
        this.getServer().getScheduler().scheduleAsyncRepeatingTask(this, new InventoryLogger(this), 0L, 400L);
        // The period is the configured number of seconds times 20, so the default of 90 gives 1800
        // ticks.
        if (this.useMySQL) this.getServer().getScheduler().scheduleAsyncRepeatingTask(this, new MySQLSender(this), 20L, this.mySQLFrequency * 20);
        this.getCommand("playermetrics").setExecutor(new CmdPlayerMetrics(this));
        String[] metricFiles = new File(this.getDataFolder(), "metrics").list();
        if (metricFiles != null) for (String f : metricFiles) {
            if (!f.endsWith(".pdata")) continue;
            // Strips the six-character .pdata suffix, so "abc.pdata" looks up the player "abc".
            OfflinePlayer op = this.getServer().getOfflinePlayer(f.substring(0, f.length() - 6));
            this.getRecorder(op); // cache all old players
        }
        try {
            new HidendraMetrics(this).start();
        } catch (IOException e) {
            log.warning("Could not start Plugin Metrics: " + e.getMessage());
        }
    }

    @Override
    public void onDisable() {
        // Cancelling first stops further scheduled runs from starting during the final save and
        // send.
        this.getServer().getScheduler().cancelTasks(this);
        for (MetricRecorder mr : mrs.values()) {
            try {
                mr.update();
            } catch (IOException e) {
                log.severe("Could not properly save MetricRecorder data for " + mr.getPlayerName() + "!");
            }
        }
        log.info("Saved player data.");
        if (this.useMySQL) {
            log.info("Sending data to MySQL.");
            for (MetricRecorder mr : mrs.values()) {
                if (mr == null) continue;
                // With no connection holder, this ends the method, which skips the closing log
                // lines and close().
                if (this.ch == null) return;
                try {
                    this.ch.updateMetrics(mr);
                } catch (SQLException e) {
                    log.warning("Could not update metrics in MySQL for " + mr.getPlayerName() + ": " + e.getMessage());
                }
            }
            log.info("Finished sending data to MySQL.");
            log.info("Closing connection to MySQL...");
            this.ch.close();
        }
    }

    /**
     * Returns the cached recorder for the player's name, or builds a new one that registers
     * itself; the lock is re-entrant, so the constructor can take it again. Returns null when the
     * save file cannot be created or read, so callers must check for null.
     */
    public MetricRecorder getRecorder(OfflinePlayer p) {
        synchronized (mrs) {
            if (mrs.containsKey(p.getName())) return mrs.get(p.getName());
            try {
                return new MetricRecorder(p);
            } catch (IOException e) {
                log.warning("Could not create MetricRecorder for " + p.getName());
                e.printStackTrace();
                return null;
            }
        }
    }

}
