/*
 * Loads one player's profile list from the mmoprofiles_playerdata SQL table. Its table name and
 * uuid key column must match the table that SQLDataHandler.setup creates, and the data column
 * holds the list as JSON text.
 */
package fr.talvovel.mmoprofiles.bukkit.manager.data.sql;

import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.data.sql.SQLDataSynchronizer;
import io.lumine.mythic.lib.gson.JsonObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MMOProfilesDataSynchronizer extends SQLDataSynchronizer<ProfileListImpl> {

    /**
     * @param sqlSynchronizedDataHandler The SQL Data Handler involved
     * @param data                       The player data
     */
    public MMOProfilesDataSynchronizer(SQLDataHandler sqlSynchronizedDataHandler, ProfileListImpl data) {
        super("mmoprofiles_playerdata", "uuid", sqlSynchronizedDataHandler.getDataSource(), data, true);
    }

    public void loadData(ResultSet resultSet) throws SQLException {
        String dataString = resultSet.getString("data");

        JsonObject jsonData;

        // A null column and an empty string are both treated as a blank object, so loadFromJson
        // gets the same input as in loadEmptyData.
        if(dataString == null || dataString.isEmpty()){
            jsonData = new JsonObject();
        } else{
            jsonData = MythicLib.plugin.getGson().fromJson(dataString, JsonObject.class);
        }

        getData().loadFromJson(jsonData);
    }

    public void loadEmptyData() {
        getData().loadFromJson(new JsonObject());
    }
}
