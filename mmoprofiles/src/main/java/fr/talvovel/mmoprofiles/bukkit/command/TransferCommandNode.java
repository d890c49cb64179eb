/*
 * Declares the "convert-from-mmocore" subcommand node, attached to whichever parent node is passed
 * to its constructor.
 */
package fr.talvovel.mmoprofiles.bukkit.command;

import io.lumine.mythic.lib.command.api.CommandTreeNode;

import org.bukkit.command.CommandSender;

public class TransferCommandNode extends CommandTreeNode {
	public TransferCommandNode(CommandTreeNode parent) {
		super(parent, "convert-from-mmocore");
	}

	@Override
	public CommandResult execute(CommandSender sender, String[] args) {
		return null;
	}
}
