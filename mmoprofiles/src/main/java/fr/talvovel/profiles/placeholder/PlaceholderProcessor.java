package fr.talvovel.profiles.placeholder;

import fr.talvovel.profiles.ProfileDataModule;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the placeholders of a data module, registered with
 * {@link fr.talvovel.profiles.ProfileProvider#registerPlaceholders(PlaceholderProcessor)}
 */
public interface PlaceholderProcessor {

    /**
     * @return the data module whose placeholders are provided
     */
    @NotNull
    ProfileDataModule getDataModule();

    /**
     * Process the given placeholder request to the module data
     * and build the response accordingly, then validate it
     * @param request placeholder request from player
     */
    void processPlaceholderRequest(@NotNull PlaceholderRequest request);
}
