// Stand-in for MythicLib's MMOPlayerData: a player's ids (entity, official, profile) and external data.
package io.lumine.mythic.lib.api.player;

import io.lumine.mythic.lib.MythicLib;
import org.bukkit.entity.Player;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MMOPlayerData {
    private static final Map<UUID, MMOPlayerData> DATA = new ConcurrentHashMap<>();

    private final UUID uniqueId;
    private final Map<String, Object> externalData = new HashMap<>();
    private UUID officialId, profileId;
    private Player player;

    private MMOPlayerData(UUID uniqueId) {
        this.uniqueId = uniqueId;
        this.officialId = uniqueId;
    }

    /**
     * The data of this player, made on first call. Keyed by the player entity's id.
     */
    public static MMOPlayerData setup(Player player) {
        MMOPlayerData data = DATA.computeIfAbsent(player.getUniqueId(), MMOPlayerData::new);
        data.player = player;
        return data;
    }

    public static MMOPlayerData get(Player player) {
        return Objects.requireNonNull(DATA.get(player.getUniqueId()), "No MythicLib data for " + player.getName());
    }

    public static void forget(Player player) {
        DATA.remove(player.getUniqueId());
    }

    // The player entity's id: the profile's id once a proxy profile is applied.
    public UUID getUniqueId() {
        return uniqueId;
    }

    public UUID getOfficialId() {
        return officialId;
    }

    public void setOfficialId(UUID officialId) {
        this.officialId = officialId;
    }

    // Legacy profiles give every player one id: the profile id is the official id.
    public UUID getProfileId() {
        return MythicLib.plugin.usesProxyProfiles() ? profileId : officialId;
    }

    public void setProfileId(UUID profileId) {
        this.profileId = profileId;
    }

    public boolean hasProfile() {
        return profileId != null;
    }

    // The id other plugins keep this player's data under.
    public UUID getEffectiveId() {
        return MythicLib.plugin.usesProxyProfiles() && profileId != null ? profileId : officialId;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isOnline() {
        return player != null && player.isOnline();
    }

    public MMOPlayerData setExternalData(String key, Object value) {
        externalData.put(key, value);
        return this;
    }

    public <T> T getExternalData(String key, Class<T> type) {
        return type.cast(externalData.get(key));
    }

    public boolean hasExternalData(String key) {
        return externalData.containsKey(key);
    }
}
