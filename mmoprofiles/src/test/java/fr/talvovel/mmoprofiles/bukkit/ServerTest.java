package fr.talvovel.mmoprofiles.bukkit;

import io.lumine.mythic.lib.MythicLib;

import java.io.File;
import java.net.URISyntaxException;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import standin.bukkit.Host;

/**
 * Starts the stand-in server with the MythicLib, Vault and PlaceholderAPI stand-ins and this
 * plugin, as a server owner would, and plays what players do.
 */
public abstract class ServerTest {
    @TempDir
    protected File runDir;
    protected Host host;

    /**
     * Writes config.yml from the plugin's default with the given path/value pairs, then starts
     * the server. A second call restarts it on the same folder.
     */
    protected MMOProfiles start(Object... settings) throws Exception {
        if (host != null)
            host.stop();
        final File config = new File(runDir, "plugins/MMOProfiles/config.yml");
        final YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config.exists() ? config : new File(jarOf(MMOProfiles.class), "config.yml"));
        for (int i = 0; i < settings.length; i += 2)
            yaml.set((String) settings[i], settings[i + 1]);
        config.getParentFile().mkdirs();
        yaml.save(config);

        host = Host.start(runDir);
        host.loadPlugins(jarOf(MythicLib.class), jarOf(Economy.class), jarOf(PlaceholderAPI.class), jarOf(MMOProfiles.class));
        return MMOProfiles.plugin;
    }

    @AfterEach
    void stopServer() {
        if (host != null)
            host.stop();
    }

    protected static File jarOf(Class<?> type) throws URISyntaxException {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /** Joins and waits until the player's data is loaded and the login tasks ran. */
    protected Player join(String name) {
        final Player player = host.join(name);
        host.tick(3);
        return player;
    }

    protected Inventory gui(Player player) {
        return player.getOpenInventory().getTopInventory();
    }

    /** Name of the item in a slot of the open GUI, colours stripped, or null. */
    protected String itemName(Player player, int slot) {
        final ItemStack item = gui(player).getItem(slot);
        return item == null ? null : ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    protected void click(Player player, int slot, ClickType click) {
        host.click(player, slot, click);
        host.tick(2);
    }

    /** Creates a profile through the GUI and the chat prompt, which also selects it. */
    protected void createProfile(Player player, String name) {
        click(player, firstSlotNamed(player, "New profile"), ClickType.LEFT);
        host.chat(player, name);
        host.tick(2);
    }

    protected int firstSlotNamed(Player player, String name) {
        for (int slot = 0; slot < gui(player).getSize(); slot++)
            if (name.equals(itemName(player, slot)))
                return slot;
        throw new AssertionError("No '" + name + "' in " + gui(player).getTitle());
    }
}
