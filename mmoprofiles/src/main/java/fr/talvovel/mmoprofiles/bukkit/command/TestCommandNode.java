/*
 * Defines a "test" subcommand under a parent node, which accepts any sender and arguments and
 * returns success without acting.
 */
package fr.talvovel.mmoprofiles.bukkit.command;

import io.lumine.mythic.lib.command.api.CommandTreeNode;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Subcommand "test"; execute changes nothing and always reports success.
 */
public class TestCommandNode extends CommandTreeNode {
	public TestCommandNode(CommandTreeNode parent) {
		super(parent, "test");
	}

	@Override
	public CommandResult execute(CommandSender commandSender, String[] args) {
		// Holds null when the sender is not a player, such as the console.
		Player player = commandSender instanceof Player ? (Player) commandSender : null;

		return CommandResult.SUCCESS;
	}
}
