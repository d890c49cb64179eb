/*
 * Base for events about one profile of one player, holding both that player's profile list and the
 * profile concerned, so that listeners can read either one.
 */
package fr.talvovel.profiles.event;

import fr.talvovel.profiles.PlayerProfile;
import fr.talvovel.profiles.ProfileList;

import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;

/**
 * The event's player comes from playerData.getPlayer(), which ProfileList declares non-null.
 */
public abstract class ProfileEvent extends PlayerEvent {

    private final PlayerProfile profile;
    private final ProfileList playerData;

    public ProfileEvent(@NotNull ProfileList playerData, @NotNull PlayerProfile profile) {
        // The player is read before the fields are set, so a null playerData fails here with a
        // NullPointerException.
        super(playerData.getPlayer());
        this.playerData = playerData;
        this.profile = profile;
    }

    @NotNull
    public ProfileList getPlayerData() {
        return playerData;
    }

    @NotNull
    public PlayerProfile getProfile() {
        return profile;
    }
}
