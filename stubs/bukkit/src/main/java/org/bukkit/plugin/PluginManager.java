// Stand-in for the Bukkit API: the plugin manager (a concrete class here): plugins, listeners and events.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPluginLoader;

public class PluginManager {
    private final Server server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
        this.loader = new JavaPluginLoader(server);
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins)
            if (plugin.getName().equals(name.replace(' ', '_')))
                return plugin;
        return null;
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    /** Builds the plugin from the plugin.yml of a jar or classes directory (onLoad is the caller's). */
    public Plugin loadPlugin(File file) {
        Plugin plugin = loader.loadPlugin(file);
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        loader.enablePlugin(plugin);
    }

    /** onDisable, then the plugin's tasks, services, listeners and channels go. */
    public void disablePlugin(Plugin plugin) {
        // Bukkit runs these steps only for an enabled plugin, each in its own try block, and also
        // drops incoming channels; here they run for any plugin, and an exception stops the rest.
        loader.disablePlugin(plugin);
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
        server.getMessenger().unregisterOutgoingPluginChannel(plugin);
    }

    /** In reverse load order. */
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--)
            disablePlugin(all[i]);
    }

    /** Registers the @EventHandler methods (public ones, inherited too, and the class's own). */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException when the plugin is not enabled; neither this
        // method nor registerEvent checks that.
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic())
                continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.getLogger().severe(name(plugin) + " attempted to register an invalid EventHandler method signature \"" + method + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            registerEvent(params[0].asSubclass(Event.class), listener, handler.priority(), (target, event) -> {
                if (params[0].isInstance(event))
                    try {
                        method.invoke(target, event);
                    } catch (InvocationTargetException e) {
                        throw new EventException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new EventException(e);
                    }
            }, plugin, handler.ignoreCancelled());
        }
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlerList(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    /** The list of the class that declares a static getHandlerList(), as Bukkit finds it. */
    private static HandlerList handlerList(Class<?> eventClass) {
        try {
            Method method = eventClass.getDeclaredMethod("getHandlerList");
            method.setAccessible(true);
            return (HandlerList) method.invoke(null);
        } catch (NoSuchMethodException e) {
            Class<?> parent = eventClass.getSuperclass();
            if (parent != null && parent != Event.class && Event.class.isAssignableFrom(parent))
                return handlerList(parent);
            // Bukkit throws IllegalPluginAccessException here.
            throw new IllegalStateException("Unable to find handler list for event " + eventClass.getName() + ". Static getHandlerList method required!");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the handlers by priority; what a handler throws is logged with its stack trace, not thrown. */
    public void callEvent(Event event) {
        // Bukkit skips handlers of disabled plugins and rejects an event fired from the wrong
        // thread for its sync or async kind; here every handler runs, from any thread.
        for (RegisteredListener registered : event.getHandlers().getRegisteredListeners())
            try {
                registered.callEvent(event);
            } catch (EventException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + name(registered.getPlugin()), e.getCause());
            }
    }

    private static String name(Plugin plugin) {
        return plugin == null ? "(no plugin)" : plugin.getDescription().getFullName();
    }
}
