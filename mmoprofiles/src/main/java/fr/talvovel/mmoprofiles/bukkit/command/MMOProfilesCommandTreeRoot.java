/*
 * Builds the "profiles" command root, with "mmoprofiles.command" as its permission, and attaches
 * the reload, transfer, open and test subcommands.
 */
package fr.talvovel.mmoprofiles.bukkit.command;

import io.lumine.mythic.lib.command.api.CommandTreeRoot;

public class MMOProfilesCommandTreeRoot extends CommandTreeRoot {
	public MMOProfilesCommandTreeRoot() {
		super("profiles", "mmoprofiles.command");

		addChild(new ReloadCommandNode(this));
		addChild(new TransferCommandNode(this));
		addChild(new OpenCommandNode(this));
		addChild(new TestCommandNode(this));
	}
}
