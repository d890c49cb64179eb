/*
 * Profile-creation event with its own Bukkit handler list. Offline completion is disabled, so the
 * runnable runs only when every module has been validated, the event is not cancelled and the
 * player is online. If no module is registered, that check already happens during construction.
 */
package fr.talvovel.profiles.event;

import fr.talvovel.profiles.PlayerProfile;
import fr.talvovel.profiles.ProfileList;
import fr.talvovel.profiles.ProfileProvider;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * This event is completed when all the profile's modules have been validated. The runnable given on construction is therefore run.
 * */
public class ProfileCreateEvent extends PendingProfileEvent {

    private final static HandlerList HANDLER_LIST = new HandlerList();

    public ProfileCreateEvent(@NotNull ProfileProvider<?> provider, @NotNull ProfileList playerData, @NotNull PlayerProfile profile) {
        // The no-op runnable means completing the event only ends the pending validations.
        this(() -> {},provider, playerData, profile);
    }

    public ProfileCreateEvent(@NotNull Runnable runnable, @NotNull ProfileProvider<?> provider, @NotNull ProfileList playerData, @NotNull PlayerProfile profile) {
        super(runnable, provider, playerData, profile, false);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    /**
     * This static lookup is what Bukkit uses to register listeners for this event type.
     */
    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
