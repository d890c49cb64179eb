// Stand-in for the Bukkit API: the handlers of one event class, by priority then registration order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> handlers = new ArrayList<>();
    private RegisteredListener[] baked;

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /**
     * Any listener is added, even one already registered; Bukkit's register throws
     * IllegalStateException when the same registered listener is already held at its priority.
     */
    public synchronized void register(RegisteredListener listener) {
        handlers.add(listener);
        baked = null;
    }

    public synchronized void unregister(Listener listener) {
        if (handlers.removeIf(registered -> registered.getListener() == listener))
            baked = null;
    }

    public synchronized void unregister(Plugin plugin) {
        if (handlers.removeIf(registered -> registered.getPlugin() == plugin))
            baked = null;
    }

    public synchronized RegisteredListener[] getRegisteredListeners() {
        if (baked == null) {
            List<RegisteredListener> sorted = new ArrayList<>(handlers);
            sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
            baked = sorted.toArray(new RegisteredListener[0]);
        }
        return baked;
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : all())
            list.unregister(listener);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : all())
            list.unregister(plugin);
    }

    /** Every handler of every event (a new stand-in server starts with none). */
    public static void unregisterAll() {
        for (HandlerList list : all())
            synchronized (list) {
                list.handlers.clear();
                list.baked = null;
            }
    }

    private static List<HandlerList> all() {
        synchronized (ALL) {
            return new ArrayList<>(ALL);
        }
    }
}
