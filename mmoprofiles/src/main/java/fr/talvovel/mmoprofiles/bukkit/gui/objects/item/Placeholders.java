/*
 * Fills text for a player in two passes: MythicLib's placeholder parser runs first, then each
 * {key} token is swapped for a value stored earlier by register, which keeps the object's toString
 * from the moment it was registered.
 */
package fr.talvovel.mmoprofiles.bukkit.gui.objects.item;

import io.lumine.mythic.lib.MythicLib;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class Placeholders {
    private final Map<String, String> placeholders = new HashMap<>();

    /**
     * @param path Placeholder ID, format: EXAMPLE
     * @param obj  Object which will call {@link java.lang.Object#toString()}
     */
    public void register(@NotNull String path, @NotNull Object obj) {
        placeholders.put(path, obj.toString());
    }

    @NotNull
    public String apply(@NotNull Player player, @NotNull String text) {
        text = MythicLib.plugin.getPlaceholderParser().parse(player, text);

        int openIndex;
        int closeIndex;
        // Each pass takes the first '{' and the first '}' after it, so "Lvl {lvl}" with lvl
        // registered as 5 becomes "Lvl 5". replace swaps every copy of that token at once, and an
        // unknown key becomes "[...]". The loop ends when no '{' has a '}' after it.
        while ((openIndex = text.indexOf("{")) != -1 && (closeIndex = text.substring(openIndex).indexOf("}")) != -1) {
            String key = text.substring(openIndex + 1, openIndex + closeIndex);
            String value = parsePlaceholder(key);
            text = text.replace("{" + key + "}", value);
        }

        return text;
    }

    @NotNull
    public String parsePlaceholder(@NotNull String key) {
        return placeholders.getOrDefault(key, "[...]");
    }
}
