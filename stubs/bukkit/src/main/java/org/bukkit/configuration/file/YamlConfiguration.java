// Stand-in for the Bukkit API: a YAML configuration, read and written with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        // Bukkit writes ConfigurationSerializable values as maps tagged with '==' and prepends the
        // header; this plain dumper does neither.
        String dump = new Yaml(options).dump(toMap(this));
        return dump.equals("{}\n") ? "" : dump;
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        section.getValues(false).forEach((key, value) -> map.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value));
        return map;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = new Yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        map.clear();
        if (input == null)
            return;
        if (!(input instanceof Map))
            throw new InvalidConfigurationException("Top level is not a Map.");
        // Bukkit turns a map with an '==' key back into its ConfigurationSerializable object; here
        // every map, that one too, becomes a section.
        fill(this, (Map<?, ?>) input);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> input) {
        input.forEach((key, value) -> {
            if (value instanceof Map)
                fill(section.createSection(String.valueOf(key)), (Map<?, ?>) value);
            else
                section.set(String.valueOf(key), value);
        });
    }

    /** An empty configuration when the file is missing; a broken file is logged and read as empty. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException | NoSuchFileException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
