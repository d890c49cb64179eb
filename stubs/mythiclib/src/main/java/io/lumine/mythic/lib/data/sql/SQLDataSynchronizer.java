// Stand-in for MythicLib's SQLDataSynchronizer: reads one player's row and hands it to the data.
package io.lumine.mythic.lib.data.sql;

import io.lumine.mythic.lib.data.SynchronizedDataHolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

public abstract class SQLDataSynchronizer<H extends SynchronizedDataHolder> {
    private final String table, uuidColumn;
    private final SQLDataSource dataSource;
    private final H data;
    private final boolean profilePlugin;

    /**
     * @param profilePlugin true for the plugin that provides profiles: rows are keyed by the official id
     */
    public SQLDataSynchronizer(String table, String uuidColumn, SQLDataSource dataSource, H data, boolean profilePlugin) {
        this.table = table;
        this.uuidColumn = uuidColumn;
        this.dataSource = dataSource;
        this.data = data;
        this.profilePlugin = profilePlugin;
    }

    public H getData() {
        return data;
    }

    public abstract void loadData(ResultSet resultSet) throws SQLException;

    public abstract void loadEmptyData();

    // A player without a row gets empty data.
    public void synchronize() throws SQLException {
        UUID id = profilePlugin ? data.getMMOPlayerData().getOfficialId() : data.getEffectiveId();
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + table + " WHERE " + uuidColumn + " = ?;")) {
            statement.setString(1, id.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next())
                    loadData(resultSet);
                else
                    loadEmptyData();
            }
        }
    }
}
