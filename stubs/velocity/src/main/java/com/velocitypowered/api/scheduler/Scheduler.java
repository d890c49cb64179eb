// Stand-in for Velocity's Scheduler: delayed tasks on a virtual clock that the stand-in proxy advances.
package com.velocitypowered.api.scheduler;

import java.util.PriorityQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Scheduler {
    private static final Logger LOGGER = LoggerFactory.getLogger("Scheduler");
    private final PriorityQueue<Task> tasks = new PriorityQueue<>();
    private long now, scheduled;

    /**
     * The plugin argument is ignored; Velocity throws for one that is not a loaded plugin.
     */
    public TaskBuilder buildTask(Object plugin, Runnable runnable) {
        return new TaskBuilder(runnable);
    }

    // Moves the clock forward, running every task that falls due, in order.
    public void advance(long millis) {
        long target = now + millis;
        while (!tasks.isEmpty() && tasks.peek().due <= target) {
            Task task = tasks.poll();
            now = task.due;
            try {
                task.runnable.run();
            } catch (RuntimeException exception) {
                LOGGER.error("Task failed", exception);
            }
        }
        now = target;
    }

    public class TaskBuilder {
        private final Runnable runnable;
        private long delay;

        private TaskBuilder(Runnable runnable) {
            this.runnable = runnable;
        }

        public TaskBuilder delay(long time, TimeUnit unit) {
            delay = unit.toMillis(time);
            return this;
        }

        /**
         * Velocity's schedule returns a ScheduledTask for cancelling; this returns nothing.
         */
        public void schedule() {
            tasks.add(new Task(now + delay, scheduled++, runnable));
        }
    }

    private record Task(long due, long order, Runnable runnable) implements Comparable<Task> {
        @Override
        public int compareTo(Task other) {
            return due != other.due ? Long.compare(due, other.due) : Long.compare(order, other.order);
        }
    }
}
