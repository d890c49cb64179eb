// Stand-in for the Bukkit API: permissions a plugin sets on a player.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PermissionAttachment {
    private final Plugin plugin;
    private final Player permissible;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public PermissionAttachment(Plugin plugin, Player permissible) {
        this.plugin = plugin;
        this.permissible = permissible;
    }

    public Plugin getPlugin() { return plugin; }

    /** A copy, names in lower case. */
    public synchronized Map<String, Boolean> getPermissions() {
        return new LinkedHashMap<>(permissions);
    }

    /**
     * Only the value is recorded; Bukkit's version also has the permissible recalculate its
     * permissions.
     */
    public synchronized void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(), value);
    }

    public synchronized void unsetPermission(String name) {
        permissions.remove(name.toLowerCase());
    }

    /**
     * Always true here; Bukkit's returns false when the attachment was not on the permissible.
     */
    public boolean remove() {
        permissible.removeAttachment(this);
        return true;
    }
}
