/*
 * Connects MythicLib's synchronized player data handling to this plugin. Each player's data
 * becomes a ProfileListImpl built from their MMOPlayerData, and the data is stored through a JSON
 * data handler.
 */
package fr.talvovel.mmoprofiles.manager.data;

import fr.talvovel.mmoprofiles.MMOProfiles;
import fr.talvovel.mmoprofiles.manager.data.json.JSONDataHandler;
import fr.talvovel.mmoprofiles.profile.ProfileListImpl;

import io.lumine.mythic.lib.api.player.MMOPlayerData;
import io.lumine.mythic.lib.data.DefaultOfflineDataHolder;
import io.lumine.mythic.lib.data.SynchronizedDataManager;

import org.jetbrains.annotations.NotNull;

public class PlayerDataManager extends SynchronizedDataManager<ProfileListImpl, DefaultOfflineDataHolder> {

    public PlayerDataManager() {
        super(MMOProfiles.plugin, new JSONDataHandler(), true);
    }

    @NotNull
    @Override
    public ProfileListImpl newPlayerData(@NotNull MMOPlayerData mmoPlayerData) {
        // MythicLib calls this once for each player to create the object it then manages for that
        // player.
        return new ProfileListImpl(mmoPlayerData);
    }

    public Object newProfileDataModule() {
        throw new RuntimeException("Not supported");
    }

}
