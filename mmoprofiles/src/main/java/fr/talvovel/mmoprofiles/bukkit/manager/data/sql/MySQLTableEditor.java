/*
 * Writes single values into a SQL table row keyed by a player UUID, using connections from a
 * MythicLib SQLDataSource. Each update opens its own connection and prepared statement inside
 * try-with-resources, so both are closed when the call ends. SQL errors are printed and not
 * rethrown to the caller. The table name comes from the Table enum's toString and is joined into
 * the statement text.
 */
package fr.talvovel.mmoprofiles.bukkit.manager.data.sql;

import io.lumine.mythic.lib.data.sql.SQLDataSource;

import org.jetbrains.annotations.Nullable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

public class MySQLTableEditor {
    @Nullable
    private final Table table;

    private final UUID uuid;
    private final SQLDataSource dataSource;

    public MySQLTableEditor(@Nullable Table table, UUID uuid, SQLDataSource dataSource) {
        this.table = table;
        this.uuid = uuid;
        this.dataSource = dataSource;
    }

    /**
     * Updates the table with the column and datas specified
     *
     * @param column The column to edit
     * @param data   The data to put
     */
    public void updateData(@Nullable String column, @Nullable Object data) {
        // Inserts a row for the uuid or, if that key already exists, overwrites only the given
        // column; the value is bound twice, once for the insert and once for the update, so column
        // "data" with data 5 binds "5" to both.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement("INSERT INTO " + table + "(uuid, "+ column + ") VALUES(?, ?) ON DUPLICATE KEY UPDATE " + column + "=?;")) {
            // String.valueOf turns a null data into the text "null", not SQL NULL.
            final String value = String.valueOf(data);
            statement.setString(1, uuid.toString());
            statement.setString(2, value);
            statement.setString(3, value);
            statement.executeUpdate();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Updates the table with the column, datas, and uuid specified
     *
     * @param req MySQL request
     */
    public void updateData(MySQLRequest req) {
        // The request string must supply everything after the table name, and its placeholder
        // count must match the size of getValues.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement("INSERT INTO " + table + req.getRequestString())) {
            // JDBC parameters start at 1, so list value i goes to placeholder i + 1.
            for (int i = 0; i < req.getValues().size(); i++)
                statement.setObject(i + 1, req.getValues().get(i));
            statement.executeUpdate();
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
    }


    /**
     * toString returns the raw table name, so a constant can be concatenated straight into SQL, as
     * SQLDataHandler does.
     */
    public enum Table {
        PLAYERDATA("mmoprofiles_playerdata");

        final String tableName;

        Table(String tableName) {
            this.tableName = tableName;
        }

        @Override
        public String toString() {
            return tableName;
        }
    }

}
