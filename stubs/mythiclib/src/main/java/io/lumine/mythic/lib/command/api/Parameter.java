// Stand-in for MythicLib's command Parameter: a named argument shown in usage, with its tab suggestions.
package io.lumine.mythic.lib.command.api;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class Parameter {
    public static final Parameter PLAYER = new Parameter("<player>", () -> Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList()));

    private final String key;
    private final Supplier<List<String>> suggestions;

    public Parameter(String key, Supplier<List<String>> suggestions) {
        this.key = key;
        this.suggestions = suggestions;
    }

    public String getKey() {
        return key;
    }

    public List<String> getSuggestions() {
        return suggestions.get();
    }
}
