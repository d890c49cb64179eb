/*
 * Starts the plugin and checks what enabling produces, then the profile list a joining player
 * gets. Created profiles come first, then empty slots up to the player's allowance, then locked
 * rank slots. The list pages over the configured profile slots. withProfiles builds a player with
 * several profiles by creating each one in its own session.
 */
package fr.talvovel.mmoprofiles.bukkit;

import static org.junit.jupiter.api.Assertions.*;

import fr.talvovel.mmoprofiles.bukkit.command.MMOProfilesCommandTreeRoot;
import fr.talvovel.mmoprofiles.bukkit.compat.ProfilesPlaceholders;
import fr.talvovel.profiles.ProfileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

/** The plugin enables, and a joining player gets the profile list with its slot kinds and pages. */
class SelectionGuiTest extends ServerTest {

    @Test
    void enableWritesFilesHooksCommandAndService() throws Exception {
        final MMOProfiles plugin = start();
        // Default files copied into the data folder on enable.
        for (String file : List.of("config.yml", "language/messages.yml", "gui/profile-list.yml", "gui/confirm-deletion.yml"))
            assertTrue(new File(plugin.getDataFolder(), file).isFile(), file);
        // The economy is hooked from the Vault plugin loaded alongside.
        assertTrue(plugin.hasEconomy());
        // The PlaceholderAPI expansion is registered under mmoprofiles.
        assertInstanceOf(ProfilesPlaceholders.class, PlaceholderAPIPlugin.getInstance().getExpansions().get("mmoprofiles"));
        assertInstanceOf(MMOProfilesCommandTreeRoot.class, plugin.getCommand("mmoprofiles").getExecutor());
        assertSame(plugin, Bukkit.getServicesManager().load(ProfileProvider.class));
    }

    /** Default: 2 slots, VIP unlocks 4 and MVP 6; the page has 21 profile slots from slot 10. */
    @Test
    void joinOpensListOfProfilesEmptyLockedAndNoSlots() throws Exception {
        start();
        final Player player = withProfiles("Alice", "Knight");
        assertEquals("Choose a profile", gui(player).getTitle());
        // Knight fills slot 10; the default allowance of 2 leaves slot 11 empty, 12 to 15 are
        // locked for ranks, and 16 is past the maximum.
        assertEquals(List.of("Knight", "New profile", "Locked slot", "Locked slot", "Locked slot", "Locked slot", "No slot"), names(player, 10, 11, 12, 13, 14, 15, 16));
        assertEquals("Unlocked with the VIP rank.", lore(player, 13));
        assertEquals("Unlocked with the MVP rank.", lore(player, 14));
        // A single page, so slots 45 and 53 hold no previous or next button.
        assertNull(itemName(player, 45));
        assertNull(itemName(player, 53));
    }

    /** Two profile slots a page and 4 slots (MVP unlocks 6): pages 0 and 1 hold profiles or empty slots, page 2 the MVP slots. */
    @Test
    void pagesFollowTheGlobalSlotIndex() throws Exception {
        final File guiFile = new File(runDir, "plugins/MMOProfiles/gui/profile-list.yml");
        final YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new File(jarOf(MMOProfiles.class), "default/gui/profile-list.yml"));
        // Only two profile slots per page, so the slot indexes spread over pages: 0 to 1, 2 to 3,
        // then 4 to 5.
        yaml.set("items.profile.slots", List.of(10, 11));
        guiFile.getParentFile().mkdirs();
        yaml.save(guiFile);
        start("default-slots", 4);

        Player player = withProfiles("Bob", "A", "B");
        assertEquals(List.of("A", "B", "Next page"), names(player, 10, 11, 53));
        assertNull(itemName(player, 45));
        click(player, 53, ClickType.LEFT);
        assertEquals(List.of("New profile", "New profile", "Previous page", "Next page"), names(player, 10, 11, 45, 53));
        click(player, 53, ClickType.LEFT);
        assertEquals(List.of("Locked slot", "Locked slot"), names(player, 10, 11));
        assertEquals("Unlocked with the MVP rank.", lore(player, 11));
        // No next button on the last page.
        assertNull(itemName(player, 53));
        // Back on page 1, where createProfile finds the first New profile slot, so C takes global
        // index 2.
        click(player, 45, ClickType.LEFT);
        createProfile(player, "C");
        host.quit(player);

        player = join("Bob");
        click(player, 53, ClickType.LEFT);
        // After the rejoin, C sits on page 1 in slot 10, matching its index 2.
        assertEquals("C", itemName(player, 10));
        click(player, 10, ClickType.LEFT);
        assertEquals("C", MMOProfiles.plugin.getPlayerData(player.getUniqueId()).getCurrent().getName());
    }

    /** The player after creating each named profile in turn (quitting after each), joined again. */
    private Player withProfiles(String name, String... profiles) {
        for (String profile : profiles) {
            final Player player = join(name);
            createProfile(player, profile);
            host.quit(player);
        }
        return join(name);
    }

    private List<String> names(Player player, int... slots) {
        // Item names in argument order, null for empty slots.
        final List<String> names = new ArrayList<>();
        for (int slot : slots)
            names.add(itemName(player, slot));
        return names;
    }

    private String lore(Player player, int slot) {
        // Only the first lore line, with colours stripped.
        return ChatColor.stripColor(gui(player).getItem(slot).getItemMeta().getLore().get(0));
    }
}
