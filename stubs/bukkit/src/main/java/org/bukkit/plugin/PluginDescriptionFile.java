// Stand-in for the Bukkit API: what plugin.yml says (name, main, version, dependencies, commands).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name, main, version, description;
    private final List<String> depend, softDepend;
    private final Map<String, Map<String, Object>> commands;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        // Bukkit throws InvalidDescriptionException here, requires a version and turns spaces in
        // the name into underscores; this stub throws IllegalArgumentException, stores a missing
        // version as "null" and keeps the name as written.
        Map<String, Object> map = new Yaml().load(stream);
        if (map == null || map.get("name") == null || map.get("main") == null)
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        name = map.get("name").toString();
        main = map.get("main").toString();
        version = String.valueOf(map.get("version"));
        description = (String) map.get("description");
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        commands = map.get("commands") == null ? Map.of() : (Map<String, Map<String, Object>>) map.get("commands");
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName;
        version = pluginVersion;
        main = mainClass;
        description = null;
        depend = softDepend = List.of();
        commands = new LinkedHashMap<>();
    }

    private static List<String> list(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof List)
            ((List<?>) value).forEach(o -> list.add(String.valueOf(o)));
        else if (value != null)
            list.add(value.toString());
        return list;
    }

    public String getName() { return name; }
    public String getMain() { return main; }
    public String getVersion() { return version; }
    public String getDescription() { return description; }
    public String getFullName() { return name + " v" + version; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
}
