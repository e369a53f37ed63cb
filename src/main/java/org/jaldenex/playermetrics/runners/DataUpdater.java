package org.jaldenex.playermetrics.runners;

import java.io.IOException;

import org.jaldenex.playermetrics.MetricRecorder;
import org.jaldenex.playermetrics.PlayerMetrics;

/**
 * Saves every cached recorder to its file. One that fails is logged and the others are still
 * saved.
 */
public class DataUpdater implements Runnable {

    public void run() {
        synchronized (PlayerMetrics.mrs) {
            for (MetricRecorder mr : PlayerMetrics.mrs.values()) {
                try {
                    mr.update();
                } catch (IOException e) {
                    PlayerMetrics.log.severe("Could not save MetricRecorder data for " + mr.getPlayerName() + ": " + e.getMessage());
                }
            }
        }
    }

}
