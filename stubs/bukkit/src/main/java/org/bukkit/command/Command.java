// Stand-in for the Bukkit API: a command with its name, description, usage, aliases and permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public abstract class Command {
    private final String name;
    protected String description = "", usageMessage;
    private List<String> aliases = new ArrayList<>();
    private String permission, permissionMessage;

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }
    public String getLabel() { return name; }
    public String getDescription() { return description; }
    public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { this.usageMessage = usage == null ? "" : usage; return this; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public Command setPermissionMessage(String message) { permissionMessage = message; return this; }

    public boolean testPermissionSilent(CommandSender target) {
        // Bukkit splits the permission at ';' and passes on any part; here the whole string is one
        // permission.
        return permission == null || permission.isEmpty() || target.hasPermission(permission);
    }

    /** As Bukkit, tells the sender when the permission is missing. */
    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target))
            return true;
        // Bukkit skips an empty message and splits it into lines; here it is sent whole.
        target.sendMessage(permissionMessage != null ? permissionMessage.replace("<permission>", permission)
                : ChatColor.RED + "I'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
        return false;
    }
}
