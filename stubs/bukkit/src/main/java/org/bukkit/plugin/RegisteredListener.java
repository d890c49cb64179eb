// Stand-in for the Bukkit API: one handler of a listener (its executor), with its plugin and priority.
package org.bukkit.plugin;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {
    private final Listener listener;
    private final EventExecutor executor;
    private final Plugin plugin;
    private final EventPriority priority;
    private final boolean ignoreCancelled;

    public RegisteredListener(Listener listener, EventExecutor executor, EventPriority priority, Plugin plugin, boolean ignoreCancelled) {
        this.listener = listener;
        this.executor = executor;
        this.plugin = plugin;
        this.priority = priority;
        this.ignoreCancelled = ignoreCancelled;
    }

    public Listener getListener() { return listener; }
    public Plugin getPlugin() { return plugin; }
    public EventPriority getPriority() { return priority; }
    public boolean isIgnoringCancelled() { return ignoreCancelled; }

    public void callEvent(Event event) throws EventException {
        if (ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled())
            return;
        executor.execute(listener, event);
    }
}
