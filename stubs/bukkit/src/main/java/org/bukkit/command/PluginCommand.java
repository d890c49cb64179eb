// Stand-in for the Bukkit API: a command declared in a plugin's plugin.yml; its executor is the plugin until set.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
        this.executor = owner;
        this.usageMessage = "";
    }

    /** As Bukkit: checks the permission, runs the executor, and sends the usage when it returns false. */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled())
            throw new IllegalStateException("Cannot execute command '" + commandLabel + "' in plugin " + owningPlugin.getDescription().getFullName() + " - plugin is disabled.");
        if (!testPermission(sender))
            return true;
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && !usageMessage.isEmpty())
            for (String line : usageMessage.replace("<command>", commandLabel).split("\n"))
                sender.sendMessage(line);
        return success;
    }

    public Plugin getPlugin() { return owningPlugin; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor == null ? owningPlugin : executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
