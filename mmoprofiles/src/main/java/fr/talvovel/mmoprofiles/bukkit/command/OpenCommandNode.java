/*
 * Handles the "open" subcommand. It looks up an online player by name and opens the profile
 * selection screen for that player's loaded data. An unknown name is reported to the sender in red
 * and ends as a failure.
 */
package fr.talvovel.mmoprofiles.bukkit.command;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.listener.PlayerListener;

import io.lumine.mythic.lib.command.api.CommandTreeNode;
import io.lumine.mythic.lib.command.api.Parameter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class OpenCommandNode extends CommandTreeNode {
	public OpenCommandNode(CommandTreeNode parent) {
		super(parent, "open");

		addParameter(Parameter.PLAYER);
	}

	@Override
	public CommandResult execute(CommandSender sender, String[] args) {
		// args[0] holds the subcommand word, so "/profiles open Steve" arrives as ["open",
		// "Steve"]. With no name given, the usage text is shown instead.
		if (args.length < 2) { return CommandResult.THROW_USAGE; }

		@Nullable
		Player target = Bukkit.getPlayer(args[1]);
		if (target == null) {
			sender.sendMessage(ChatColor.RED + "Could not find player called \'" + args[1] + "\'");
			return CommandResult.FAILURE;
		}

		PlayerListener.openProfileSelection(MMOProfiles.plugin.getPlayerData(target.getUniqueId()));
		return CommandResult.SUCCESS;
	}
}
