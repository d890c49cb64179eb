/*
 * Stores each player's ProfileListImpl as JSON through MythicLib's synchronized JSON handler,
 * passing the plugin and true to its constructor. setup and close do nothing, offline lookups
 * return a bare holder for the UUID, and loading hands the JSON object to the profile list.
 */
package fr.talvovel.mmoprofiles.manager.data.json;

import fr.talvovel.mmoprofiles.MMOProfiles;
import fr.talvovel.mmoprofiles.profile.ProfileListImpl;

import io.lumine.mythic.lib.data.DefaultOfflineDataHolder;
import io.lumine.mythic.lib.data.json.JSONSynchronizedDataHandler;
import io.lumine.mythic.lib.gson.JsonObject;

import java.util.UUID;

public class JSONDataHandler extends JSONSynchronizedDataHandler<ProfileListImpl, DefaultOfflineDataHolder> {

    public JSONDataHandler() {
        super(MMOProfiles.plugin, true);
    }

    @Override
    public void setup() {
    }

    @Override
    public void close() {
    }

    @Override
    public DefaultOfflineDataHolder getOffline(UUID uuid) {
        return new DefaultOfflineDataHolder(uuid);
    }

    @Override
    public void loadFromObject(ProfileListImpl profiles, JsonObject object) {
        profiles.loadFromJson(object);
    }
}
