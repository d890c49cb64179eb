package fr.talvovel.profiles.placeholder;

import fr.talvovel.profiles.PlayerProfile;
import fr.talvovel.profiles.ProfileList;

import org.jetbrains.annotations.NotNull;

/**
 * Asks a placeholder processor for the placeholders of one profile
 */
public interface PlaceholderRequest {

    /**
     * @return the data of the player owning the profile
     */
    @NotNull
    ProfileList getPlayerData();

    /**
     * @return the profile to provide placeholders for
     */
    @NotNull
    PlayerProfile getProfile();

    /**
     * Register a value into the placeholder cache of the profile
     * @param placeholder placeholder name
     * @param value value of the placeholder
     */
    void registerPlaceholder(@NotNull String placeholder, @NotNull String value);

    /**
     * Mark the request as done. Can only be called once
     */
    void validate();
}
