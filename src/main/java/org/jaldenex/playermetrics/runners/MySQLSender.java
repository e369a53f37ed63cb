/*
 * Passes every cached recorder to ch.updateMetrics under the lock on PlayerMetrics.mrs, and
 * returns at once when useMySQL is false or ch is null.
 */
package org.jaldenex.playermetrics.runners;

import java.sql.SQLException;

import org.jaldenex.playermetrics.MetricRecorder;
import org.jaldenex.playermetrics.PlayerMetrics;

/**
 * Sends every cached recorder to MySQL when it is enabled and connected.
 */
public class MySQLSender implements Runnable {

    private PlayerMetrics plugin;

    public MySQLSender(PlayerMetrics instance) {
        this.plugin = instance;
    }

    public void run() {
        if (!this.plugin.useMySQL || this.plugin.ch == null) return;
        synchronized (PlayerMetrics.mrs) {
            for (MetricRecorder mr : PlayerMetrics.mrs.values()) {
                try {
                    this.plugin.ch.updateMetrics(mr);
                } catch (SQLException e) {
                    PlayerMetrics.log.warning("Could not update metrics in MySQL for " + mr.getPlayerName() + ": " + e.getMessage());
                }
            }
        }
    }

}
