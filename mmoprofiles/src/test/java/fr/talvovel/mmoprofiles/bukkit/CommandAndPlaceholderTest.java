/*
 * Tests the admin command and the placeholder expansion on the test server from ServerTest. Each
 * test starts the server, joins a player and checks the last message sent, the title of the open
 * menu or the resolved placeholder text.
 */
package fr.talvovel.mmoprofiles.bukkit;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

/** /mmoprofiles reload, open and test; the PlaceholderAPI expansion. */
class CommandAndPlaceholderTest extends ServerTest {
    private static final String LIST = "Choose a profile";

    @Test
    void reloadStopsSyncingADataTypeTurnedOff() throws Exception {
        start();
        Player p = join("Alex");
        createProfile(p, "A");
        p.setLevel(5);
        host.quit(p);
        p = join("Alex");

        final File file = new File(runDir, "plugins/MMOProfiles/config.yml");
        final YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Level sync is turned off on disk and then reloaded, so choosing profile A afterwards
        // must leave the current level at 33 instead of restoring the saved 5.
        config.set("synced-data.level", false);
        config.save(file);
        host.command(host.getConsoleSender(), "mmoprofiles reload");
        // Colour codes are stripped by lastMessage, so only the plain text with the plugin version
        // is compared.
        assertEquals("MMOProfiles " + MMOProfiles.plugin.getDescription().getVersion() + " successfully reloaded.", lastMessage(host.getConsoleSender().getReceivedMessages()));

        p.setLevel(33);
        click(p, firstSlotNamed(p, "A"), ClickType.LEFT);
        assertEquals(33, p.getLevel());
    }

    @Test
    void openCommandOpensTheTargetsSelectionWhenNoGuiOnLogin() throws Exception {
        start("no-gui-on-login", true);
        final Player p = join("Alex");
        // With no-gui-on-login set, joining does not open the profile list.
        assertNotEquals(LIST, gui(p).getTitle());

        final ConsoleCommandSender console = host.getConsoleSender();
        host.command(console, "mmoprofiles open Bob");
        // An unknown name gets an error message and opens nothing.
        assertEquals("Could not find player called 'Bob'", lastMessage(console.getReceivedMessages()));
        host.command(console, "mmoprofiles open Alex");
        assertEquals(LIST, gui(p).getTitle());

        host.grant(p, "mmoprofiles.command", true);
        final int received = p.getReceivedMessages().size();
        // The command must report success while sending the player no message at all.
        assertTrue(host.command(p, "mmoprofiles test"));
        assertEquals(received, p.getReceivedMessages().size());
    }

    @Test
    void placeholdersDescribeTheProfiles() throws Exception {
        start();
        final Player p = join("Alex");
        final String text = "%mmoprofiles_current_profile_name%|%mmoprofiles_amount_profiles%|%mmoprofiles_profile_slots%|%mmoprofiles_profile_name_1%|%mmoprofiles_unknown%";
        // Before any profile exists, the current name, the first profile name and the unknown
        // placeholder each resolve to a single space; the count is 0 and there are 2 slots.
        assertEquals(" |0|2| | ", PlaceholderAPI.setPlaceholders(p, text));
        createProfile(p, "A");
        assertEquals("A|1|2|A| ", PlaceholderAPI.setPlaceholders(p, text));

        // Without loaded data the placeholder stays as written
        host.quit(p);
        assertEquals("%mmoprofiles_amount_profiles%", PlaceholderAPI.setPlaceholders(p, "%mmoprofiles_amount_profiles%"));
    }

    private static String lastMessage(List<String> messages) {
        // Takes the last message and strips its colours; an empty list makes this throw.
        return ChatColor.stripColor(messages.get(messages.size() - 1));
    }
}
