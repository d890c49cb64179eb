// Stand-in for MythicLib's SQLDataSource: MariaDB connections from the 'mysql' section of the plugin's config.yml.
package io.lumine.mythic.lib.data.sql;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;

public class SQLDataSource {
    private final JavaPlugin plugin;
    private final String url;
    private final Properties properties = new Properties();

    public SQLDataSource(JavaPlugin plugin) {
        this.plugin = plugin;
        ConfigurationSection config = plugin.getConfig().getConfigurationSection("mysql");
        url = "jdbc:mariadb://" + config.getString("host", "localhost") + ":" + config.getInt("port", 3306) + "/" + config.getString("database", "minecraft");
        properties.setProperty("user", config.getString("user", "root"));
        properties.setProperty("password", config.getString("password", ""));
    }

    // The driver is called directly: DriverManager does not see drivers of a plugin's class loader.
    public Connection getConnection() throws SQLException {
        // Each call opens a new connection through the driver, with no pool, unlike MythicLib,
        // whose data source hands out connections from a connection pool.
        return new org.mariadb.jdbc.Driver().connect(url, properties);
    }

    public void executeUpdate(String sql) {
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        } catch (SQLException exception) {
            plugin.getLogger().log(Level.SEVERE, "Could not run '" + sql + "'", exception);
        }
    }

    public void executeUpdateAsync(String sql) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> executeUpdate(sql));
    }
}
