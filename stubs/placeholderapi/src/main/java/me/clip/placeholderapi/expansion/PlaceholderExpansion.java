// Stand-in for PlaceholderAPI's PlaceholderExpansion: answers the %identifier_params% placeholders.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public boolean canRegister() {
        return true;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /**
     * Registers this expansion, replacing any other with the same identifier.
     */
    public boolean register() {
        if (!canRegister())
            return false;
        PlaceholderAPIPlugin.getInstance().getExpansions().put(getIdentifier().toLowerCase(), this);
        return true;
    }
}
