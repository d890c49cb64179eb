/*
 * Holds one ProxiedPlayerData per player, keyed by the login UUID, in a ConcurrentHashMap so
 * different event threads can share it. initialize must run for a player before fromInitialId, and
 * unload drops the entry.
 */
package fr.talvovel.mmoprofiles.velocity.player;

import fr.talvovel.mmoprofiles.shared.player.ProxiedPlayerData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.NotNull;

/**
 * The data of the players connected to the proxy, by the UUID they logged in with.
 */
public class PlayerDataMap {
    private final Map<UUID, ProxiedPlayerData> map = new ConcurrentHashMap<>();

    public void initialize(@NotNull UUID initialId) {
        // Replaces any existing entry, so a second call resets the chosen profile and current
        // request.
        map.put(initialId, new ProxiedPlayerData(initialId));
    }

    public void unload(@NotNull UUID initialId) {
        map.remove(initialId);
    }

    @NotNull
    public ProxiedPlayerData fromInitialId(@NotNull UUID initialId) {
        final ProxiedPlayerData playerData = map.get(initialId);
        // Throws NullPointerException naming the id when it was never initialized or already
        // unloaded.
        Validate.notNull(playerData, "No proxied data for player " + initialId);
        return playerData;
    }
}
