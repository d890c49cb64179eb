/*
 * Stores profile lists in MythicLib's JSON synchronized storage under the MMOProfiles plugin.
 * Parsed JSON is passed straight to ProfileListImpl.loadFromJson, so the stored layout is whatever
 * that class reads.
 */
package fr.talvovel.mmoprofiles.bukkit.manager.data.json;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import io.lumine.mythic.lib.data.DefaultOfflineDataHolder;
import io.lumine.mythic.lib.data.json.JSONSynchronizedDataHandler;
import io.lumine.mythic.lib.gson.JsonObject;

import java.util.UUID;

public class JSONDataHandler extends JSONSynchronizedDataHandler<ProfileListImpl, DefaultOfflineDataHolder> {

    public JSONDataHandler(){
        super(MMOProfiles.plugin, true);
    }

    public void setup() {

    }

    public void close() {

    }

    @Override
    public void loadFromObject(ProfileListImpl profileList, JsonObject object) {
        profileList.loadFromJson(object);
    }

    @Override
    public DefaultOfflineDataHolder getOffline(UUID uuid) {
        // The holder carries only the UUID, and nothing is read from storage to build it.
        return new DefaultOfflineDataHolder(uuid);
    }
}
