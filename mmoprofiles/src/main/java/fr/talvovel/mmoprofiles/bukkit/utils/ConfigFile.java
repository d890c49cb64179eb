package fr.talvovel.mmoprofiles.bukkit.utils;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file in the plugin's folder. A missing file reads as empty and is created on save.
 */
public class ConfigFile {
    private final File file;
    private final FileConfiguration config;

    /**
     * @param folder Sub-folder of the data folder, starting with '/', or empty for the data folder
     * @param name   File name without the .yml extension
     */
    public ConfigFile(String folder, String name) {
        file = new File(MMOProfiles.plugin.getDataFolder() + folder, name + ".yml");
        config = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void save() {
        try {
            file.getParentFile().mkdirs();
            config.save(file);
        } catch (IOException exception) {
            MMOProfiles.plugin.getLogger().log(Level.SEVERE, "Could not save " + file.getName() + ": " + exception.getMessage());
        }
    }
}
