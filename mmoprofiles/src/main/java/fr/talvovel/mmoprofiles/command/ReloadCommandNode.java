/*
 * Defines the "reload" subcommand, which reloads the plugin configuration and reports the plugin
 * name and version to the sender in green.
 */
package fr.talvovel.mmoprofiles.command;

import fr.talvovel.mmoprofiles.MMOProfiles;

import io.lumine.mythic.lib.command.api.CommandTreeNode;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ReloadCommandNode extends CommandTreeNode {
    public ReloadCommandNode(CommandTreeNode parent) {
        super(parent, "reload");
    }

    @Override
    public CommandResult execute(CommandSender sender, String[] strings) {
        // The Bukkit config file is reloaded first so that configManager.reload() reads the fresh
        // values.
        MMOProfiles.plugin.reloadConfig();
        MMOProfiles.plugin.configManager.reload();

        sender.sendMessage(ChatColor.GREEN + MMOProfiles.plugin.getName() + " " + MMOProfiles.plugin.getDescription().getVersion() + " successfully reloaded.");
        return CommandResult.SUCCESS;
    }
}
