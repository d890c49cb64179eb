// Stand-in for MythicLib's SynchronizedDataHolder: one plugin's data of one player.
package io.lumine.mythic.lib.data;

import io.lumine.mythic.lib.api.player.MMOPlayerData;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import java.util.UUID;

public abstract class SynchronizedDataHolder {
    private final MMOPlayerData playerData;
    // Set by the manager: the profile plugin keeps its data under the official id.
    boolean profilePlugin;
    volatile boolean loaded;

    public SynchronizedDataHolder(Plugin owningPlugin, MMOPlayerData playerData) {
        this.playerData = playerData;
    }

    public MMOPlayerData getMMOPlayerData() {
        return playerData;
    }

    public Player getPlayer() {
        return playerData.getPlayer();
    }

    public UUID getUniqueId() {
        return playerData.getUniqueId();
    }

    public UUID getProfileId() {
        return playerData.getProfileId();
    }

    // The id this data is saved under.
    public UUID getEffectiveId() {
        return profilePlugin ? playerData.getOfficialId() : playerData.getEffectiveId();
    }
}
