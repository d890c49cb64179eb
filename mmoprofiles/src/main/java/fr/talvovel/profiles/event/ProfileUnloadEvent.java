/*
 * Profile-unload event, the only one here that passes true for offline completion. Its runnable
 * therefore still runs after the last module validates even if the player has already gone
 * offline, and it is skipped only when the event is cancelled.
 */
package fr.talvovel.profiles.event;

import fr.talvovel.profiles.PlayerProfile;
import fr.talvovel.profiles.ProfileList;
import fr.talvovel.profiles.ProfileProvider;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ProfileUnloadEvent extends PendingProfileEvent {
      private final static HandlerList HANDLER_LIST = new HandlerList();

    public ProfileUnloadEvent(@NotNull ProfileProvider<?> provider, @NotNull ProfileList playerData, @NotNull PlayerProfile profile) {
        // Passing a no-op runnable leaves completion with no effect beyond the module validations.
        this(() -> {},provider, playerData, profile);
    }

    public ProfileUnloadEvent(@NotNull Runnable runnable, @NotNull ProfileProvider<?> provider, @NotNull ProfileList playerData, @NotNull PlayerProfile profile) {
        super(runnable, provider, playerData, profile, true);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
