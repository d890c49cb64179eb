/*
 * Checks that profiles are kept in a MariaDB table when MySQL storage is enabled. The server
 * starts with the database settings, a player makes a profile and quits, the table row is read
 * directly over JDBC, and the player joins again. Player names are unique to each test instance
 * and are turned into offline-mode UUIDs, which are the keys by which rows are read and deleted.
 */
package fr.talvovel.mmoprofiles.bukkit;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

// Needs the MariaDB that .ci/run starts
class SqlStorageTest extends ServerTest {
    /**
     * A base-36 nanosecond stamp keeps these names apart from rows left by other runs in the
     * shared database.
     */
    private final String saved = "Sq" + Long.toString(System.nanoTime(), 36), empty = saved + "e";

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/mmoprofiles_test", "mmoprofiles", "mmoprofiles");
    }

    private static String id(String name) {
        // The name-based UUID that an offline-mode server gives a player of this name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private void sql(String sql, Object... values) throws SQLException {
        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                statement.setObject(i + 1, values[i]);
            statement.executeUpdate();
        }
    }

    @AfterEach
    void deleteRows() throws SQLException {
        // Stopped first: stopping saves the players still online
        host.stop();
        host = null;
        sql("DELETE FROM mmoprofiles_playerdata WHERE uuid IN (?, ?)", id(saved), id(empty));
    }

    @Test
    void profilesAreKeptInMariaDB() throws Exception {
        start("mysql.enabled", true, "mysql.host", "localhost", "mysql.port", 3306, "mysql.database", "mmoprofiles_test",
                "mysql.user", "mmoprofiles", "mysql.password", "mmoprofiles");
        host.tick(1);
        Player player = join(saved);
        createProfile(player, "Alpha");
        host.quit(player);

        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement("SELECT data, is_saved FROM mmoprofiles_playerdata WHERE uuid = ?")) {
            statement.setString(1, id(saved));
            final ResultSet row = statement.executeQuery();
            assertTrue(row.next());
            assertEquals(1, row.getInt("is_saved"));
            assertTrue(row.getString("data").contains("Alpha"));
        }
        player = join(saved);
        assertEquals("Alpha", itemName(player, 10));

        // A saved row with empty data must load as a player with no profiles, so slot 10 shows New
        // profile instead of the join failing.
        sql("INSERT INTO mmoprofiles_playerdata (uuid, data, is_saved) VALUES (?, '', 1)", id(empty));
        assertEquals("New profile", itemName(join(empty), 10));
    }
}
