// Stand-in for MythicLib's update checker: checks nothing (no network here).
package io.lumine.mythic.lib.version;

import org.bukkit.plugin.java.JavaPlugin;

public class SpigotPlugin {
    public SpigotPlugin(int id, JavaPlugin plugin) {
    }

    public void checkForUpdate() {
    }
}
