// Stand-in for MythicLib's CommandTreeRoot: a command's executor and tab completer, dispatching to its nodes.
package io.lumine.mythic.lib.command.api;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

import java.util.ArrayList;
import java.util.List;

public class CommandTreeRoot extends CommandTreeNode implements CommandExecutor, TabCompleter {
    private final String permission;

    public CommandTreeRoot(String id, String permission) {
        super(null, id);
        this.permission = permission;
    }

    // Without a sub-command: the usage of every sub-command
    @Override
    public CommandResult execute(CommandSender sender, String[] args) {
        return CommandResult.THROW_USAGE;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission(permission)) {
            sender.sendMessage(ChatColor.RED + "You don't have the permission to use this command.");
            return true;
        }

        CommandTreeNode node = this;
        for (int i = 0; i < args.length && node.getChild(args[i]) != null; i++)
            node = node.getChild(args[i]);

        // A null result is taken as done
        if (node.execute(sender, args) == CommandResult.THROW_USAGE)
            if (node == this)
                for (CommandTreeNode child : getChildren())
                    sender.sendMessage(ChatColor.YELLOW + "/" + label + " " + child.getUsage());
            else
                sender.sendMessage(ChatColor.RED + "Usage: /" + label + " " + node.getUsage());
        return true;
    }

    // Completes the sub-command ids, then the node's parameters
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> candidates = new ArrayList<>();
        if (!sender.hasPermission(permission) || args.length == 0)
            return candidates;

        CommandTreeNode node = this;
        int depth = 0;
        while (depth < args.length - 1 && node.getChild(args[depth]) != null)
            node = node.getChild(args[depth++]);

        int index = args.length - 1 - depth;
        if (index == 0)
            for (CommandTreeNode child : node.getChildren())
                candidates.add(child.id);
        if (index < node.getParameters().size())
            candidates.addAll(node.getParameters().get(index).getSuggestions());

        String typed = args[args.length - 1].toLowerCase();
        candidates.removeIf(candidate -> !candidate.toLowerCase().startsWith(typed));
        return candidates;
    }
}
