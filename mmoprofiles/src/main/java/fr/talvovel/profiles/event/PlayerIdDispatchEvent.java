package fr.talvovel.profiles.event;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Called on login in proxy mode, once the player's unique id has been
 * replaced by the fake id of its profile (if one is chosen).
 */
public class PlayerIdDispatchEvent extends PlayerEvent {

    /**
     * Own static HandlerList, as Bukkit requires one per event class.
     */
    private final static HandlerList HANDLER_LIST = new HandlerList();

    private final UUID initialId;
    @Nullable
    private final UUID fakeId;

    public PlayerIdDispatchEvent(@NotNull Player player, @NotNull UUID initialId, @Nullable UUID fakeId) {
        super(player);
        this.initialId = initialId;
        this.fakeId = fakeId;
    }

    /**
     * @return the official id of the player
     */
    @NotNull
    public UUID getInitialId() {
        return initialId;
    }

    /**
     * @return the id of the chosen profile, null if none is chosen
     */
    @Nullable
    public UUID getFakeId() {
        return fakeId;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
