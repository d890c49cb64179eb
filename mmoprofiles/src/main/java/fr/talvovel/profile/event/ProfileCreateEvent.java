/*
 * Bukkit event fired when a profile is created, with its own handler list. PendingProfileEvent
 * runs the given callback once every module registered with the provider has validated the event.
 * The shorter constructor passes a no-op callback.
 */
package fr.talvovel.profile.event;

import fr.talvovel.profile.PlayerProfile;
import fr.talvovel.profile.ProfileList;
import fr.talvovel.profile.ProfileProvider;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ProfileCreateEvent extends PendingProfileEvent {

    private final static HandlerList HANDLER_LIST = new HandlerList();

    public ProfileCreateEvent(@NotNull ProfileProvider<?> provider, @NotNull ProfileList list, @NotNull PlayerProfile profile) {
        // The no-op callback means finishing validation does nothing beyond the module validations
        // themselves.
        this(() -> {}, provider, list, profile);
    }

    public ProfileCreateEvent(@NotNull Runnable runnable, @NotNull ProfileProvider<?> provider, @NotNull ProfileList list, @NotNull PlayerProfile profile) {
        super(runnable, provider, list, profile);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    /**
     * Bukkit looks up this static method to register listeners for this event type.
     */
    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
