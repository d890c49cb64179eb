/*
 * Persists profile lists in SQL, one row per id in mmoprofiles_playerdata. setup creates the
 * table, saveData writes the serialized list through MySQLTableEditor, and newDataSynchronizer
 * hands loading to MMOProfilesDataSynchronizer, which reads the same table and columns.
 */
package fr.talvovel.mmoprofiles.bukkit.manager.data.sql;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import io.lumine.mythic.lib.UtilityMethods;
import io.lumine.mythic.lib.data.DefaultOfflineDataHolder;
import io.lumine.mythic.lib.data.sql.SQLDataSource;
import io.lumine.mythic.lib.data.sql.SQLSynchronizedDataHandler;

import java.util.UUID;

public class SQLDataHandler extends SQLSynchronizedDataHandler<ProfileListImpl, DefaultOfflineDataHolder> {

    /**
     * This constructor requires an instance of {@link SQLDataSource}
     */
    public SQLDataHandler(SQLDataSource dataSource) {
        super(dataSource);
    }

    public void setup() {
        // uuid is VARCHAR(36), the length of a hyphenated UUID string, and is the primary key, so
        // each id has at most one row, while LONGTEXT holds the list's full JSON.
        getDataSource().executeUpdateAsync("CREATE TABLE IF NOT EXISTS mmoprofiles_playerdata(uuid VARCHAR(36),data LONGTEXT,is_saved TINYINT,PRIMARY KEY (uuid));");
    }

    @Override
    public void saveData(ProfileListImpl data, boolean autosave) {
        MySQLTableEditor sql = new MySQLTableEditor(MySQLTableEditor.Table.PLAYERDATA, data.getEffectiveId(), getDataSource());
        UtilityMethods.debug(MMOProfiles.plugin, "SQL", "Saving data for '" + data.getEffectiveId() + "'...");

        // The editor and the request are both keyed by getEffectiveId, so they address the same
        // row.
        MySQLRequest mySQLRequest = new MySQLRequest(data.getEffectiveId());
        mySQLRequest.addData("data", data.toJson().toString());
        // Autosaves store 0 in is_saved, and explicit saves store 1.
        mySQLRequest.addData("is_saved", autosave ? 0 : 1);

        sql.updateData(mySQLRequest);
        UtilityMethods.debug(MMOProfiles.plugin, "SQL", "Saved data for '" + data.getEffectiveId() + "'");
    }

    @Override
    public DefaultOfflineDataHolder getOffline(UUID uuid) {
        return new DefaultOfflineDataHolder(uuid);
    }

    @Override
    public MMOProfilesDataSynchronizer newDataSynchronizer(ProfileListImpl data) {
        return new MMOProfilesDataSynchronizer(this, data);
    }
}
