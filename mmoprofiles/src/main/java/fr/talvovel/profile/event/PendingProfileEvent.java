package fr.talvovel.profile.event;

import fr.talvovel.profile.PlayerProfile;
import fr.talvovel.profile.ProfileDataModule;
import fr.talvovel.profile.ProfileList;
import fr.talvovel.profile.ProfileProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.NotNull;

/**
 * A profile change that completes once every registered module has validated it. The runnable then
 * runs, and at most once, because any validate after that point fails its remove and throws first.
 */
public abstract class PendingProfileEvent extends ProfileEvent {

    private final ProfileProvider provider;
    private final List<String> notLoaded;
    private final Runnable runnable;

    public PendingProfileEvent(@NotNull Runnable runnable, @NotNull ProfileProvider<?> provider, @NotNull ProfileList playerData, @NotNull PlayerProfile profile) {
        super(playerData, profile);
        this.notLoaded = new ArrayList<>();
        this.runnable = runnable;
        this.provider = provider;

        // Modules registered after construction are not waited for. With no modules, the runnable
        // runs inside this constructor.
        provider.getModules().forEach(module -> notLoaded.add(module.getIdentifier()));
        validationCheck();
    }

    @NotNull
    public ProfileProvider getProvider() {
        return provider;
    }

    /**
     * Validate a module, it mark it as loaded so this group
     * of event flags as loaded
     * @param module module to valid in the group
     */
    public void validate(@NotNull ProfileDataModule module) {
        Validate.notNull(module, "Module cannot be null");
        // remove returns false for an unknown or already validated identifier, so validating twice
        // throws.
        Validate.isTrue(this.notLoaded.remove(module.getIdentifier()), "Module data already marked as loaded");
        validationCheck();
    }

    // Runs the callback once every module has been validated
    private void validationCheck() {
        if (notLoaded.isEmpty() && this.player != null)
            runnable.run();
    }
}
