// Stand-in for the Bukkit API: a section held in memory (the child sections of a configuration).
package org.bukkit.configuration;

public class MemorySection extends ConfigurationSection {
    protected MemorySection() {
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        super(parent, path);
    }
}
