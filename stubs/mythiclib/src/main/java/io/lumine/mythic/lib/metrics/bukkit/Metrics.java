// Stand-in for MythicLib's bStats metrics: sends nothing.
package io.lumine.mythic.lib.metrics.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
    public Metrics(JavaPlugin plugin) {
    }
}
