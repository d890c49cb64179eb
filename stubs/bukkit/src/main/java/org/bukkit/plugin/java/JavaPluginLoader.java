// Stand-in for the Bukkit API: builds plugins from their plugin.yml, and enables and disables them.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /** Reads plugin.yml from a plugin jar or classes directory. */
    public PluginDescriptionFile getPluginDescription(File file) {
        try (InputStream stream = JavaPlugin.read(file, "plugin.yml")) {
            if (stream == null)
                throw new IllegalArgumentException("No plugin.yml in " + file);
            return new PluginDescriptionFile(stream);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read plugin.yml of " + file, e);
        }
    }

    /** The main class comes from the thread's context class loader; the data folder is plugins/NAME in the run directory. */
    public Plugin loadPlugin(File file) {
        // Bukkit puts the data folder beside the jar and throws UnknownDependencyException for a
        // missing depend plugin; this stub checks no dependencies.
        PluginDescriptionFile description = getPluginDescription(file);
        File dataFolder = new File(server.getWorldContainer(), "plugins/" + description.getName());
        JavaPlugin.INIT.set(new Object[]{description, file, dataFolder});
        try {
            Class<?> main = Class.forName(description.getMain(), true, Thread.currentThread().getContextClassLoader());
            return (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot load plugin " + description.getName() + " from " + file, e);
        } finally {
            JavaPlugin.INIT.remove();
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled())
            return;
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        // Bukkit then fires PluginEnableEvent (PluginDisableEvent on disable); this stub fires
        // neither.
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), e);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled())
            return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
        }
    }
}
