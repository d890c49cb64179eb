// Stand-in for the Bukkit API: a runnable that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized boolean isCancelled() {
        return scheduled().isCancelled();
    }

    public synchronized void cancel() {
        scheduled().cancel();
    }

    public synchronized int getTaskId() {
        return scheduled().getTaskId();
    }

    public synchronized BukkitTask runTask(Plugin plugin) { return setup(Bukkit.getScheduler().runTask(plugin, checked())); }
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin) { return setup(Bukkit.getScheduler().runTaskAsynchronously(plugin, checked())); }
    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) { return setup(Bukkit.getScheduler().runTaskLater(plugin, checked(), delay)); }
    public synchronized BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) { return setup(Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, checked(), delay)); }
    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { return setup(Bukkit.getScheduler().runTaskTimer(plugin, checked(), delay, period)); }
    public synchronized BukkitTask runTaskTimerAsynchronously(Plugin plugin, long delay, long period) { return setup(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, checked(), delay, period)); }

    private Runnable checked() {
        if (task != null)
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        return this;
    }

    private BukkitTask setup(BukkitTask task) {
        this.task = task;
        return task;
    }

    private BukkitTask scheduled() {
        if (task == null)
            throw new IllegalStateException("Not scheduled yet");
        return task;
    }
}
