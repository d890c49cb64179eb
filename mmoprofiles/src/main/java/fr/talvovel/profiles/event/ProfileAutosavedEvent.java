/*
 * Bukkit event that carries the autosaved profile, its player's profile list and the provider that
 * saved it; getHandlers and the static getHandlerList both return the one shared HandlerList, as
 * Bukkit's event system expects.
 */
package fr.talvovel.profiles.event;

import fr.talvovel.profiles.PlayerProfile;
import fr.talvovel.profiles.ProfileList;
import fr.talvovel.profiles.ProfileProvider;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Called after the current profile of a player has been autosaved.
 * Nothing waits for modules here.
 */
public class ProfileAutosavedEvent extends ProfileEvent {

    private final static HandlerList HANDLER_LIST = new HandlerList();

    /**
     * Kept as a raw ProfileProvider, so getProvider drops the type argument the constructor
     * accepts.
     */
    private final ProfileProvider provider;

    public ProfileAutosavedEvent(@NotNull ProfileProvider<?> provider, @NotNull ProfileList playerData, @NotNull PlayerProfile profile) {
        super(playerData, profile);
        this.provider = provider;
    }

    public @NotNull ProfileProvider getProvider() {
        return provider;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
