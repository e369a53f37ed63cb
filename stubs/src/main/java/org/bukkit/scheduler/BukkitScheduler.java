// Stand-in for Bukkit's scheduler: asynchronous tasks on a thread pool, 1 tick = 50 ms.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4);
    private final List<Future<?>> tasks = new ArrayList<>();

    public synchronized int scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        this.tasks.add(this.pool.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS));
        return this.tasks.size();
    }

    public synchronized int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task) {
        this.tasks.add(this.pool.submit(task));
        return this.tasks.size();
    }

    /**
     * Cancels every task, whatever the plugin; Bukkit cancels only that plugin's.
     */
    public synchronized void cancelTasks(JavaPlugin plugin) {
        for (Future<?> task : this.tasks) task.cancel(false);
    }
}
