/*
 * Registers the root "profiles" command with the "mmoprofiles.command" string and attaches the
 * reload and convert-from-mmocore subcommands as its children.
 */
package fr.talvovel.mmoprofiles.command;

import io.lumine.mythic.lib.command.api.CommandTreeRoot;

public class MMOProfilesCommandTreeRoot extends CommandTreeRoot {
    public MMOProfilesCommandTreeRoot() {
        super("profiles", "mmoprofiles.command");

        addChild(new ReloadCommandNode(this));
        addChild(new TransferCommandNode(this));
    }
}
