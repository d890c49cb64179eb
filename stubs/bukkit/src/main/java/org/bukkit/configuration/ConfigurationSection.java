// Stand-in for the Bukkit API: a section of a configuration (a concrete class here, holding what MemorySection
// holds in Bukkit): '.'-separated paths, child sections, typed getters, and the root's defaults as fallback.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection parent;
    private final String path, fullPath;

    /** A root. */
    protected ConfigurationSection() {
        this.parent = null;
        this.path = this.fullPath = "";
    }

    protected ConfigurationSection(ConfigurationSection parent, String path) {
        this.parent = parent;
        this.path = path;
        this.fullPath = parent.fullPath.isEmpty() ? path : parent.fullPath + "." + path;
    }

    public String getName() { return path; }
    public String getCurrentPath() { return fullPath; }
    public ConfigurationSection getParent() { return parent; }

    public ConfigurationSection getRoot() {
        return parent == null ? this : parent.getRoot();
    }

    public Set<String> getKeys(boolean deep) {
        return getValues(deep).keySet();
    }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        collect(values, "", deep);
        return values;
    }

    private void collect(Map<String, Object> out, String prefix, boolean deep) {
        map.forEach((key, value) -> {
            out.put(prefix + key, value);
            if (deep && value instanceof ConfigurationSection)
                ((ConfigurationSection) value).collect(out, prefix + key + ".", true);
        });
    }

    /** Set here or in the defaults. */
    public boolean contains(String path) { return get(path) != null; }

    public Object get(String path) {
        return get(path, getDefault(path));
    }

    public Object get(String path, Object def) {
        if (path.isEmpty())
            return this;
        ConfigurationSection section = this;
        String[] keys = path.split("\\.", -1);
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.map.get(keys[i]);
            if (!(child instanceof ConfigurationSection))
                return def;
            section = (ConfigurationSection) child;
        }
        Object value = section.map.get(keys[keys.length - 1]);
        return value == null ? def : value;
    }

    /** The value at the same place in the root's defaults. */
    protected Object getDefault(String path) {
        ConfigurationSection root = getRoot();
        ConfigurationSection defaults = root instanceof FileConfiguration ? ((FileConfiguration) root).getDefaults() : null;
        return defaults == null ? null : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    /** Null removes the value. */
    public void set(String path, Object value) {
        // Bukkit rejects an empty path; here the value is stored under an empty key.
        String[] keys = path.split("\\.", -1);
        ConfigurationSection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.map.get(keys[i]);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null)
                    return;
                child = section.createSection(keys[i]);
            }
            section = (ConfigurationSection) child;
        }
        if (value == null)
            section.map.remove(keys[keys.length - 1]);
        else
            section.map.put(keys[keys.length - 1], value);
    }

    public ConfigurationSection createSection(String path) {
        // Bukkit rejects an empty path; here it makes a section under an empty key.
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            ConfigurationSection parent = getConfigurationSection(path.substring(0, dot), false);
            if (parent == null)
                parent = createSection(path.substring(0, dot));
            return parent.createSection(path.substring(dot + 1));
        }
        ConfigurationSection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        values.forEach((key, value) -> {
            if (value instanceof Map)
                section.createSection(key.toString(), (Map<?, ?>) value);
            else
                section.set(key.toString(), value);
        });
        return section;
    }

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    public int getInt(String path) { return getInt(path, getDefault(path) instanceof Number ? ((Number) getDefault(path)).intValue() : 0); }
    public int getInt(String path, int def) { Object val = get(path, def); return val instanceof Number ? ((Number) val).intValue() : def; }
    public long getLong(String path) { return getLong(path, getDefault(path) instanceof Number ? ((Number) getDefault(path)).longValue() : 0); }
    public long getLong(String path, long def) { Object val = get(path, def); return val instanceof Number ? ((Number) val).longValue() : def; }
    public double getDouble(String path) { return getDouble(path, getDefault(path) instanceof Number ? ((Number) getDefault(path)).doubleValue() : 0); }
    public double getDouble(String path, double def) { Object val = get(path, def); return val instanceof Number ? ((Number) val).doubleValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, getDefault(path) instanceof Boolean && (Boolean) getDefault(path)); }
    public boolean getBoolean(String path, boolean def) { Object val = get(path, def); return val instanceof Boolean ? (Boolean) val : def; }
    public boolean isList(String path) { return get(path) instanceof List; }
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    public List<?> getList(String path) {
        Object def = getDefault(path);
        return getList(path, def instanceof List ? (List<?>) def : null);
    }

    public List<?> getList(String path, List<?> def) {
        Object val = get(path, def);
        return val instanceof List ? (List<?>) val : def;
    }

    /** Strings and primitive values as strings; an empty list when there is none. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null)
            for (Object o : list)
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character)
                    result.add(String.valueOf(o));
        return result;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null)
            for (Object o : list)
                if (o instanceof Number)
                    result.add(((Number) o).intValue());
                else if (o instanceof Character)
                    result.add((int) (Character) o);
                else if (o instanceof String)
                    try {
                        result.add(Integer.valueOf((String) o));
                    } catch (NumberFormatException ignored) {
                    }
        return result;
    }

    /** As Bukkit: a section only present in the defaults gives a new empty section here. */
    public ConfigurationSection getConfigurationSection(String path) {
        return getConfigurationSection(path, true);
    }

    private ConfigurationSection getConfigurationSection(String path, boolean defaults) {
        Object val = get(path, null);
        if (val != null)
            return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
        return defaults && getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='" + getRoot().getClass().getSimpleName() + "']";
    }
}
