package fr.talvovel.profiles.event;

import fr.talvovel.profiles.PlayerProfile;
import fr.talvovel.profiles.ProfileDataModule;
import fr.talvovel.profiles.ProfileList;
import fr.talvovel.profiles.ProfileProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.bukkit.event.Cancellable;
import org.jetbrains.annotations.NotNull;

/**
 * Base class of cancellable profile events waiting for every module to validate.
 *
 *  @see Cancellable
 * */
public abstract class PendingProfileEvent extends ProfileEvent implements Cancellable {

    private final ProfileProvider provider;
    /**
     * One entry per module identifier; validate removes a single occurrence, so a duplicated
     * identifier needs one validate call per copy.
     */
    private final List<String> notLoaded = new ArrayList<>();
    private final Runnable runnable;

    private final boolean offlineCompletion;
    private boolean cancelled;

    public PendingProfileEvent(@NotNull Runnable runnable, @NotNull ProfileProvider<?> provider, @NotNull ProfileList playerData, @NotNull PlayerProfile profile, boolean offlineCompletion) {
        super(playerData, profile);
        this.runnable = runnable;
        this.provider = provider;
        this.offlineCompletion = offlineCompletion;
        for(ProfileDataModule module : provider.getModules()){
            notLoaded.add(module.getIdentifier());
        }
        // With no modules the list is already empty, so the runnable may run here, during
        // construction.
        validationCheck();
    }

    /**
     * Gets the provider associated with the event's profile
     *
     * @return the {@link ProfileProvider} associated with the profile
     * */
    public @NotNull ProfileProvider getProvider() {
        return provider;
    }

    /**
     * Marks the given module as validated.
     * If there's no more module pending to validate, the runnable is executed
     * (unless the event is cancelled, and when the player is online or offline completion is allowed)
     *
     * @param module the module that is assumed to be validated
     **/
    public void validate(@NotNull ProfileDataModule module) {
        Validate.notNull(module, "Module cannot be null");
        // Validating the same module twice, or one the provider did not list, throws
        // IllegalArgumentException.
        Validate.isTrue(notLoaded.remove(module.getIdentifier()), "Module data already marked as loaded or is not registered");
        validationCheck();
    }

     /**
     * Runs the runnable once no module is left pending.
     * */
    private void validationCheck() {
        if (notLoaded.isEmpty()) {
            // If the event is cancelled, or the player is offline without offline completion, the
            // runnable never runs and the list stays empty, so later validate calls throw.
            if(!cancelled && (offlineCompletion || (player != null && player.isOnline()))) runnable.run();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        this.cancelled = b;
    }
}
