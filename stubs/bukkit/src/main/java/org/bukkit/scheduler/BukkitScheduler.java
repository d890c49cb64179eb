// Stand-in for the Bukkit API: the scheduler (a concrete class here). As in CraftBukkit every task waits in one
// queue for its tick; at each heartbeat (driven by the host on the main thread) the due ones run in order, sync
// ones on the main thread and async ones handed to a thread pool.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> pending = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Craft Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private int ids;
    private long currentTick;

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        BukkitTask task = new BukkitTask(++ids, plugin, runnable, sync, currentTick + Math.max(1, delay), period == 0 ? 1 : period);
        pending.add(task);
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, true, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, true, delay, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, true, delay, period); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, false, 0, -1); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, false, delay, -1); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, false, delay, period); }

    public synchronized void cancelTask(int taskId) {
        pending.forEach(task -> task.cancelled |= task.id == taskId);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        pending.forEach(task -> task.cancelled |= task.owner == plugin);
    }

    /** The host's part: one server tick. */
    public void mainThreadHeartbeat() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (BukkitTask task : pending)
                if (task.nextRun <= currentTick)
                    due.add(task);
            due.sort(Comparator.comparingLong((BukkitTask task) -> task.nextRun).thenComparingInt(task -> task.id));
        }
        for (BukkitTask task : due) {
            if (task.cancelled)
                continue;
            synchronized (this) {
                if (task.period > 0)
                    task.nextRun = currentTick + task.period;
                else
                    pending.remove(task);
            }
            if (task.sync)
                run(task);
            else
                synchronized (running) {
                    running.add(executor.submit(() -> run(task)));
                }
        }
        synchronized (this) {
            pending.removeIf(task -> task.cancelled);
        }
    }

    private static void run(BukkitTask task) {
        try {
            task.task.run();
        } catch (Throwable throwable) {
            Bukkit.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + (task.owner == null ? "(no plugin)" : task.owner.getDescription().getFullName()) + " generated an exception", throwable);
        }
    }

    /** The host's part: waits until the async tasks started so far are done. */
    public void awaitAsync() {
        while (true) {
            Future<?> next;
            synchronized (running) {
                running.removeIf(Future::isDone);
                if (running.isEmpty())
                    return;
                next = running.get(0);
            }
            try {
                next.get();
            } catch (ExecutionException ignored) {
                // already logged by run()
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The host's part: finishes the async tasks and stops the pool. */
    public void shutdown() {
        awaitAsync();
        executor.shutdown();
    }
}
