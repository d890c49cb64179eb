// Stand-in for the Bukkit API: the plugin channels each plugin may send on.
package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.Plugin;

public class Messenger {
    private final Map<Plugin, Set<String>> outgoing = new HashMap<>();

    public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // Bukkit validates the channel name and throws if it is invalid; there is no check here.
        outgoing.computeIfAbsent(plugin, p -> new HashSet<>()).add(channel);
    }

    public synchronized void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.remove(plugin);
    }

    public synchronized boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.getOrDefault(plugin, Set.of()).contains(channel);
    }
}
