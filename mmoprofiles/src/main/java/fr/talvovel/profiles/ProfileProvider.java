package fr.talvovel.profiles;

import fr.talvovel.profiles.placeholder.PlaceholderProcessor;

import java.util.Collection;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * This is simply representing the data cache of profiles
 */
public interface ProfileProvider<P extends ProfileList> {

    /**
     * Register a new module to participate to the
     * player profiles.
     * @param module data module
     */
    void registerModule(ProfileDataModule module);

    /**
     * @return all registered modules
     */
    @NotNull
    Collection<ProfileDataModule> getModules();

    /**
     * Register a placeholder processor, at most one
     * per data module.
     * @param processor placeholder processor
     */
    void registerPlaceholders(@NotNull PlaceholderProcessor processor);

    /**
     * @return all registered placeholder processors
     */
    @NotNull
    Collection<PlaceholderProcessor> getPlaceholders();

    /**
     * Get the given player profile data
     * @param uniqueId player uniqueid
     * @return player profile data
     */
    @NotNull
    P getPlayerData(UUID uniqueId);

}
