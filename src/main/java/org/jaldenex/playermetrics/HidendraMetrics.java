package org.jaldenex.playermetrics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reports the plug-in's use to Plugin Metrics at the address in metrics.url.
 */
public class HidendraMetrics {

    private JavaPlugin plugin;
    private URL url;

    public HidendraMetrics(JavaPlugin instance) throws IOException {
        this.plugin = instance;
        this.url = new URL(instance.getConfig().getString("metrics.url", "http://localhost:8125/report"));
    }

    /**
     * Posts a report at once and every 10 minutes. A failed post is logged and tried again at the
     * next period.
     */
    public void start() {
        this.plugin.getServer().getScheduler().scheduleAsyncRepeatingTask(this.plugin, () -> {
            try {
                this.post();
            } catch (IOException e) {
                this.plugin.getLogger().warning("Could not post to Plugin Metrics: " + e.getMessage());
            }
        }, 0L, 12000L);
    }

    private void post() throws IOException {
        String body = "plugin=" + this.plugin.getDescription().getName() + "&version=" + this.plugin.getDescription().getVersion() + "&players=" + this.plugin.getServer().getOnlinePlayers().length;
        HttpURLConnection c = (HttpURLConnection) this.url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes());
        c.getInputStream().close();
    }

}
