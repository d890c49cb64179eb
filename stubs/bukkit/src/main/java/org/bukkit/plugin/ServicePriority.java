// Stand-in for the Bukkit API: service provider priorities.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
