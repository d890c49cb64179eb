/*
 * Creates and manages per-player ProfileListImpl records, wiring MythicLib's synchronized data
 * manager to a JSONDataHandler as its storage. MythicLib passes each player's MMOPlayerData to
 * newPlayerData, which wraps it in a new ProfileListImpl that the handlers fill through
 * loadFromJson.
 */
package fr.talvovel.mmoprofiles.bukkit.manager.data;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.manager.data.json.JSONDataHandler;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import io.lumine.mythic.lib.api.player.MMOPlayerData;
import io.lumine.mythic.lib.data.DefaultOfflineDataHolder;
import io.lumine.mythic.lib.data.SynchronizedDataManager;

import org.jetbrains.annotations.NotNull;

public class PlayerDataManager extends SynchronizedDataManager<ProfileListImpl, DefaultOfflineDataHolder> {

    public PlayerDataManager(){

        super(MMOProfiles.plugin, new JSONDataHandler(), true);

    }

    @Override
    public ProfileListImpl newPlayerData(@NotNull MMOPlayerData mmoPlayerData) {

        // Each call builds a new, unshared list, and no existing list is looked up.
        return new ProfileListImpl(mmoPlayerData);
    }

    public Object newProfileDataModule() {
        throw new RuntimeException("Not supported");
    }
}
