/*
 * Persists each player's ProfileListImpl as a single JSON text in the mmoprofiles_playerdata
 * table. It creates one MMOProfilesDataSynchronizer per player to read that text back. setup
 * creates the table asynchronously if it is absent, with uuid as primary key, data holding the
 * JSON and is_saved as a flag.
 */
package fr.talvovel.mmoprofiles.manager.data.sql;

import fr.talvovel.mmoprofiles.MMOProfiles;
import fr.talvovel.mmoprofiles.profile.ProfileListImpl;

import io.lumine.mythic.lib.UtilityMethods;
import io.lumine.mythic.lib.data.DefaultOfflineDataHolder;
import io.lumine.mythic.lib.data.sql.SQLDataSource;
import io.lumine.mythic.lib.data.sql.SQLSynchronizedDataHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

public class SQLDataHandler extends SQLSynchronizedDataHandler<ProfileListImpl, DefaultOfflineDataHolder, MMOProfilesDataSynchronizer> {

    public SQLDataHandler(SQLDataSource dataSource) {
        super(dataSource);
    }

    @Override
    public void setup() {
        getDataSource().executeUpdateAsync("CREATE TABLE IF NOT EXISTS mmoprofiles_playerdata(uuid VARCHAR(36),data LONGTEXT,is_saved TINYINT,PRIMARY KEY (uuid));");
    }

    @Override
    public void saveData(ProfileListImpl data, boolean disconnecting) {
        UtilityMethods.debug(MMOProfiles.plugin,"SQL", "Saving data for '" + data.getUniqueId() + "'...");
        // Upsert: a new uuid inserts a row, and an existing uuid gets its data and is_saved
        // replaced with the newly bound values through VALUES().
        try (Connection connection = getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement("INSERT INTO " + MySQLTableEditor.Table.PLAYERDATA
                     + "(uuid, data, is_saved) VALUES(?, ?, ?) ON DUPLICATE KEY UPDATE data = VALUES(data), is_saved = VALUES(is_saved);")) {
            statement.setString(1, data.getUniqueId().toString());
            statement.setString(2, data.toJson().toString());
            // A save made on disconnect writes is_saved 0, and any other save writes 1.
            statement.setInt(3, disconnecting ? 0 : 1);
            statement.executeUpdate();
        } catch (SQLException exception) {
            // The failure is only printed, so the "Saved data" debug line below still runs after a
            // failed write.
            exception.printStackTrace();
        }
        UtilityMethods.debug(MMOProfiles.plugin,"SQL", "Saved data for '" + data.getUniqueId() + "'");
    }

    @Override
    public DefaultOfflineDataHolder getOffline(UUID uuid) {
        return new DefaultOfflineDataHolder(uuid);
    }

    @Override
    public MMOProfilesDataSynchronizer newDataSynchronizer(ProfileListImpl data) {
        // Each call builds a new synchronizer bound to the given profile list and this handler's
        // data source.
        return new MMOProfilesDataSynchronizer(this, data);
    }
}
