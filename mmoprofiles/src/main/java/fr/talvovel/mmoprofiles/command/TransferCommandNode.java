/*
 * Declares the "convert-from-mmocore" subcommand under its parent node; execute takes no action on
 * the sender and returns null as its result.
 */
package fr.talvovel.mmoprofiles.command;

import io.lumine.mythic.lib.command.api.CommandTreeNode;

import org.bukkit.command.CommandSender;

public class TransferCommandNode extends CommandTreeNode {
    public TransferCommandNode(CommandTreeNode parent) {
        super(parent, "convert-from-mmocore");
    }

    @Override
    public CommandResult execute(CommandSender commandSender, String[] strings) {
        return null;
    }
}
