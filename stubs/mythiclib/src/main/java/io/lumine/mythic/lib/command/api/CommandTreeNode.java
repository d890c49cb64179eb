// Stand-in for MythicLib's CommandTreeNode: a (sub)command with child nodes and parameters.
package io.lumine.mythic.lib.command.api;

import org.bukkit.command.CommandSender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CommandTreeNode {
    private final CommandTreeNode parent;
    final String id;
    private final Map<String, CommandTreeNode> children = new LinkedHashMap<>();
    private final List<Parameter> parameters = new ArrayList<>();

    public CommandTreeNode(CommandTreeNode parent, String id) {
        this.parent = parent;
        this.id = id;
    }

    /**
     * @param args every argument of the command, the path to this node included
     */
    public abstract CommandResult execute(CommandSender sender, String[] args);

    public void addChild(CommandTreeNode child) {
        children.put(child.id.toLowerCase(), child);
    }

    public void addParameter(Parameter parameter) {
        parameters.add(parameter);
    }

    CommandTreeNode getChild(String id) {
        return children.get(id.toLowerCase());
    }

    Collection<CommandTreeNode> getChildren() {
        return children.values();
    }

    List<Parameter> getParameters() {
        return parameters;
    }

    // Ids from under the root to this node, then the parameters: "open <player>"
    String getUsage() {
        StringBuilder usage = new StringBuilder(getPath());
        for (Parameter parameter : parameters)
            usage.append(' ').append(parameter.getKey());
        return usage.toString();
    }

    private String getPath() {
        return parent == null ? "" : (parent.getPath() + " " + id).trim();
    }

    public enum CommandResult {
        SUCCESS, FAILURE, THROW_USAGE
    }
}
