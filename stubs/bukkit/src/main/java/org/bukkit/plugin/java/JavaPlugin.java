// Stand-in for the Bukkit API: the base of a plugin: data folder, config.yml, resources of its own jar or classes
// directory, commands from its plugin.yml, logger.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    /** Description, file and data folder handed over by JavaPluginLoader while it builds the plugin. */
    static final ThreadLocal<Object[]> INIT = new ThreadLocal<>();

    private boolean enabled;
    private final PluginDescriptionFile description;
    private final File file, dataFolder, configFile;
    private final Logger logger;
    private FileConfiguration newConfig;

    /** Built by the loader; built directly (as a test may), it is named after its class and reads its own code source. */
    public JavaPlugin() {
        // Bukkit's constructor throws IllegalStateException unless the class came from its plugin
        // class loader; this stub instead falls back to a description named after the class, with
        // version 1.0, when no loader handed one over on this thread.
        Object[] init = INIT.get();
        if (init != null) {
            description = (PluginDescriptionFile) init[0];
            file = (File) init[1];
            dataFolder = (File) init[2];
        } else {
            description = new PluginDescriptionFile(getClass().getSimpleName(), "1.0", getClass().getName());
            file = codeSource(getClass());
            dataFolder = new File(Bukkit.getServer().getWorldContainer(), "plugins/" + description.getName());
        }
        configFile = new File(dataFolder, "config.yml");
        String prefix = "[" + description.getName() + "] ";
        logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                record.setMessage(prefix + record.getMessage());
                super.log(record);
            }
        };
        logger.setParent(Logger.getLogger("Minecraft"));
    }

    private static File codeSource(Class<?> clazz) {
        try {
            return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException | NullPointerException e) {
            return null;
        }
    }

    public final String getName() { return description.getName(); }
    public final PluginDescriptionFile getDescription() { return description; }
    public final File getDataFolder() { return dataFolder; }
    protected File getFile() { return file; }
    protected final ClassLoader getClassLoader() { return getClass().getClassLoader(); }
    public final Server getServer() { return Bukkit.getServer(); }
    public Logger getLogger() { return logger; }
    public final boolean isEnabled() { return enabled; }

    protected final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled)
                onEnable();
            else
                onDisable();
        }
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    /** The command of that name (or alias) declared in this plugin's plugin.yml. */
    public PluginCommand getCommand(String name) {
        String alias = name.toLowerCase();
        PluginCommand command = getServer().getPluginCommand(alias);
        if (command == null || command.getPlugin() != this)
            command = getServer().getPluginCommand(description.getName().toLowerCase() + ":" + alias);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /** A file of the plugin's jar or classes directory, or null. */
    public InputStream getResource(String filename) {
        try {
            return file == null ? null : read(file, filename);
        } catch (IOException e) {
            return null;
        }
    }

    static InputStream read(File file, String name) throws IOException {
        if (file.isDirectory()) {
            File found = new File(file, name);
            return found.isFile() ? new FileInputStream(found) : null;
        }
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry(name);
            return entry == null ? null : new ByteArrayInputStream(jar.getInputStream(entry).readAllBytes());
        }
    }

    public FileConfiguration getConfig() {
        if (newConfig == null)
            reloadConfig();
        return newConfig;
    }

    /** Reads config.yml of the data folder, with the one of the jar as defaults. */
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null)
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists())
            saveResource("config.yml", false);
    }

    public void saveResource(String resourcePath, boolean replace) {
        resourcePath = resourcePath.replace('\\', '/');
        File outFile = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null)
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
            if (outFile.exists() && !replace) {
                logger.warning("Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
                return;
            }
            outFile.getParentFile().mkdirs();
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, e);
        }
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
