// Stand-in for the PlaceholderAPI plugin: holds the registered expansions by identifier.
package me.clip.placeholderapi;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.java.JavaPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps expansions in a plain map handed out directly; getInstance gives null until onEnable runs.
 */
public class PlaceholderAPIPlugin extends JavaPlugin {
    private static PlaceholderAPIPlugin instance;

    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    @Override
    public void onEnable() {
        instance = this;
    }

    public static PlaceholderAPIPlugin getInstance() {
        return instance;
    }

    public Map<String, PlaceholderExpansion> getExpansions() {
        return expansions;
    }
}
