/*
 * Tests three configuration modes on the test server from ServerTest: unique profile, waiting for
 * the resource pack before opening the list, and no-gui-on-login. Each test starts with the given
 * options, joins a player, then checks the title of the open menu, the stored profile data or the
 * warnings logged.
 */
package fr.talvovel.mmoprofiles.bukkit;

import static org.junit.jupiter.api.Assertions.*;

import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerResourcePackStatusEvent.Status;
import org.junit.jupiter.api.Test;

/** Unique-profile mode, waiting for the resource pack and no-gui-on-login. */
class ModesTest extends ServerTest {
    private static final String LIST = "Choose a profile";

    @Test
    void uniqueProfileIsCreatedThenReappliedWithoutGui() throws Exception {
        // In unique-profile mode the profile is created on join and named Main Profile, and no
        // list opens.
        start("unique-profile", true);
        Player p = join("Alex");
        assertNotEquals(LIST, gui(p).getTitle());
        ProfileListImpl data = MMOProfiles.plugin.getPlayerData(p.getUniqueId());
        assertEquals("Main Profile", data.getCurrent().getName());
        final UUID profileId = data.getCurrent().getUniqueId();
        p.setLevel(4);

        host.quit(p);
        p = join("Alex");
        assertNotEquals(LIST, gui(p).getTitle());
        data = MMOProfiles.plugin.getPlayerData(p.getUniqueId());
        // After rejoining, the same profile is current, it is still the only one, and level 4 is
        // restored.
        assertEquals(profileId, data.getCurrent().getUniqueId());
        assertEquals(1, data.getProfiles().size());
        assertEquals(4, p.getLevel());
    }

    @Test
    void selectionOpensOnlyAfterResourcePackLoadedAndDelay() throws Exception {
        // The 5-tick delay counts from SUCCESSFULLY_LOADED; ACCEPTED alone does not open the list
        // even after 10 ticks.
        start("resource-pack-options.wait-for-resource-pack", true, "resource-pack-options.resource-pack-load-delay", 5);
        final Player p = join("Alex");
        host.resourcePack(p, Status.ACCEPTED);
        host.tick(10);
        assertNotEquals(LIST, gui(p).getTitle());

        host.resourcePack(p, Status.SUCCESSFULLY_LOADED);
        // 4 ticks after loading are not enough; the fifth opens the list.
        host.tick(4);
        assertNotEquals(LIST, gui(p).getTitle());
        host.tick(1);
        assertEquals(LIST, gui(p).getTitle());
    }

    @Test
    void loadedResourcePackKeepsNoGuiOnLoginAndAChosenProfile() throws Exception {
        start("resource-pack-options.wait-for-resource-pack", true, "resource-pack-options.resource-pack-load-delay", 1, "no-gui-on-login", true);
        Player p = join("Alex");
        host.resourcePack(p, Status.SUCCESSFULLY_LOADED);
        host.tick(2);
        // The load delay of 1 tick has passed, yet no-gui-on-login still keeps the list closed.
        assertNotEquals(LIST, gui(p).getTitle());

        // A second start with no-gui-on-login turned off, where a profile is chosen before the
        // pack loads again.
        start("no-gui-on-login", false);
        p = join("Alex");
        host.resourcePack(p, Status.SUCCESSFULLY_LOADED);
        host.tick(2);
        createProfile(p, "Knight");
        final List<LogRecord> warnings = new ArrayList<>();
        // Collects only WARNING records from the Bukkit logger while the second load status is
        // handled.
        final Handler handler = new Handler() {
            public void publish(LogRecord record) { if (record.getLevel() == Level.WARNING) warnings.add(record); }
            public void flush() {}
            public void close() {}
        };
        Bukkit.getLogger().addHandler(handler);
        host.resourcePack(p, Status.SUCCESSFULLY_LOADED);
        host.tick(2);
        // Removed right away so the handler does not catch logs from other tests.
        Bukkit.getLogger().removeHandler(handler);
        // Loading the pack again with a profile already chosen must log no warning and must not
        // reopen the list.
        assertEquals(List.of(), warnings);
        assertNotEquals(LIST, gui(p).getTitle());
    }
}
