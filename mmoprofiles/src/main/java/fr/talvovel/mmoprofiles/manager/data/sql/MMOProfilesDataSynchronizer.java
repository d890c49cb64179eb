/*
 * Loads one player's profile list from the mmoprofiles_playerdata row matched on the uuid column,
 * parsing the JSON held in its data column.
 */
package fr.talvovel.mmoprofiles.manager.data.sql;

import fr.talvovel.mmoprofiles.profile.ProfileListImpl;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.data.sql.SQLDataSynchronizer;
import io.lumine.mythic.lib.gson.JsonObject;

import lombok.SneakyThrows;

import java.sql.ResultSet;

public class MMOProfilesDataSynchronizer extends SQLDataSynchronizer<ProfileListImpl> {


    public MMOProfilesDataSynchronizer(SQLDataHandler handler, ProfileListImpl profiles) {
        super("mmoprofiles_playerdata", "uuid", handler.getDataSource(), profiles, true);
    }

    @Override
    @SneakyThrows
    public void loadData(ResultSet resultSet) {
        final String dataString = resultSet.getString("data");
        // A null or empty data column becomes an empty JSON object, so such a row loads the same
        // way as loadEmptyData.
        final JsonObject data = dataString == null || dataString.isEmpty() ? new JsonObject() : MythicLib.plugin.getGson().fromJson(dataString, JsonObject.class);
        getData().loadFromJson(data);
    }

    @Override
    public void loadEmptyData() {
        getData().loadFromJson(new JsonObject());
    }
}
