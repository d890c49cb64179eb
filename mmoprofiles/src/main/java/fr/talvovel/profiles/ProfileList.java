package fr.talvovel.profiles;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * All profiles of one player, identified by the player's UUID. getCurrent and getProfile may
 * return null, so callers must check the result before using it.
 */
public interface ProfileList<P extends PlayerProfile> {

    /**
     * Get the player uuid
     * @return unique id of the player
     */
    UUID getUniqueId();

    /**
     * Get the player object
     * @return the player object, never null
     */
    @NotNull
    Player getPlayer();

    /**
     * Because we know that a player may have more than one profile, it's
     * cleaner to provide a developpment friendly method to retrieve
     * player profiles
     * @return all profiles of the player
     */
    @NotNull
    List<P> getProfiles();

    /**
     * Get the current profile of the player, a player
     * should always have a profile but, just in case,
     * genuine method is that it can return null
     * @return player profile, can be null
     */
    @Nullable
    P getCurrent();

    /**
     * Get specific profile of the player
     * @param uuid profile unique id
     * @return player profile, can be null
     */
    @Nullable
    P getProfile(UUID uuid);
}
