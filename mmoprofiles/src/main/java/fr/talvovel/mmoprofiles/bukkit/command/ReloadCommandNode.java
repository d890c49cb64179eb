/*
 * Handles the "reload" subcommand. It reloads the plugin's config file, then has the config
 * manager reload, in that order. It then confirms to the sender with the plugin's name and
 * version.
 */
package fr.talvovel.mmoprofiles.bukkit.command;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;

import io.lumine.mythic.lib.command.api.CommandTreeNode;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class ReloadCommandNode extends CommandTreeNode {
	public ReloadCommandNode(CommandTreeNode parent) {
		super(parent, "reload");
	}

	@Override
	public CommandResult execute(CommandSender sender, String[] args) {
		MMOProfiles.plugin.reloadConfig();
		MMOProfiles.plugin.configManager.reload();
		sender.sendMessage(ChatColor.GREEN + MMOProfiles.plugin.getName() + " " + MMOProfiles.plugin.getDescription().getVersion() + " successfully reloaded.");
		return CommandResult.SUCCESS;
	}
}
