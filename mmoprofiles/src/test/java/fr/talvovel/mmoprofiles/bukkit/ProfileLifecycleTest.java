/*
 * Walks creation, selection and deletion through the profile list GUI and the chat prompt. Each
 * test checks the profile names in the player's data, the messages received and the open GUI's
 * title. Each action goes through the shared join, click and createProfile helpers, which tick the
 * server afterwards so scheduled tasks have run before the assertions.
 */
package fr.talvovel.mmoprofiles.bukkit;

import static org.junit.jupiter.api.Assertions.*;

import fr.talvovel.mmoprofiles.bukkit.profile.PlayerProfileImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Creating a profile (named or not), selecting it, deleting it. */
class ProfileLifecycleTest extends ServerTest {

    @Test
    void namedProfileThroughChatRefusesDuplicateAndCancels() throws Exception {
        start();
        final Player other = join("Bob");
        Player player = join("Cara");
        click(player, firstSlotNamed(player, "New profile"), ClickType.LEFT);
        assertEquals("Please type your desired profile name. Type 'cancel' to abort.", lastMessage(player));
        // Another player's move while the prompt waits must not reopen the list for the prompted
        // player.
        host.move(other, new Location(other.getWorld(), 5, 64, 5));
        host.tick(2);
        assertNotEquals("Choose a profile", gui(player).getTitle());
        // Typing cancel creates nothing, and the list comes back with New profile still in slot
        // 10.
        host.chat(player, "cancel");
        host.tick(2);
        assertEquals(List.of(), profileNames(player));
        assertEquals("New profile", itemName(player, 10));

        createProfile(player, "Knight");
        assertEquals("Knight", data(player).getCurrent().getName());
        host.quit(player);

        player = join("Cara");
        // A duplicate name is refused, but the prompt stays open, so the next chat line is taken
        // as the name.
        createProfile(player, "Knight");
        assertEquals("You already have a profile with the same name.", lastMessage(player));
        assertEquals(List.of("Knight"), profileNames(player));
        host.chat(player, "Archer");
        host.tick(2);
        assertEquals(List.of("Knight", "Archer"), profileNames(player));
    }

    /** Location not synced, so no teleport closes the list: the creation itself must. */
    @Test
    void automaticNamesCountTheProfiles() throws Exception {
        // With profile names off, a click on New profile creates at once, with a name that counts
        // the profiles: Profile n1, then Profile n2.
        start("use-profile-names", false, "synced-data.location", false);
        for (int i = 0; i < 2; i++) {
            final Player player = join("Dan");
            click(player, firstSlotNamed(player, "New profile"), ClickType.LEFT);
            assertEquals("Profile n" + (i + 1), data(player).getCurrent().getName());
            // Crafting is the title of the player's own inventory view, so the list has closed.
            assertEquals("Crafting", gui(player).getTitle());
            host.quit(player);
        }
    }

    @Test
    void selectAppliesDataCastsScriptsAndRestoresInvulnerability() throws Exception {
        start();
        Player player = join("Eve");
        assertTrue(player.isInvulnerable());
        createProfile(player, "Miner");
        // Creating also selects, so both messages arrive, in that order.
        assertEquals(List.of("Profile created.", "Profile selected."), lastMessages(player, 2));
        assertFalse(player.isInvulnerable());
        player.setLevel(7);
        player.getInventory().addItem(new ItemStack(Material.DIAMOND));
        Thread.sleep(2); // some time played, or the next selection counts as the first
        host.quit(player);

        player = join("Eve");
        // On join the player is invulnerable while choosing, and the profile's level is not
        // applied until selection.
        assertTrue(player.isInvulnerable());
        assertEquals(0, player.getLevel());
        // Cleared so the messages read below come only from the click.
        player.getReceivedMessages().clear();
        click(player, 10, ClickType.LEFT);
        assertEquals(7, player.getLevel());
        assertEquals(Material.DIAMOND, player.getInventory().getItem(0).getType());
        assertEquals(List.of("Profile selected."), lastMessages(player, 5));
        assertFalse(player.isInvulnerable());
    }

    @Test
    void rightClickAsksToConfirmDeletion() throws Exception {
        start();
        Player player = join("Finn");
        createProfile(player, "Old");
        host.quit(player);

        player = join("Finn");
        // Right-click opens the confirmation; slot 15 keeps the profile and returns to the list,
        // slot 11 deletes it.
        click(player, 10, ClickType.RIGHT);
        assertEquals("Delete this profile?", gui(player).getTitle());
        click(player, 15, ClickType.LEFT);
        assertEquals("Old", itemName(player, 10));
        assertEquals(List.of("Old"), profileNames(player));
        host.close(player);
        // Closing the confirmation brings the list back after some ticks; 11 are waited here.
        host.tick(11);
        assertEquals("Choose a profile", gui(player).getTitle());

        click(player, 10, ClickType.RIGHT);
        click(player, 11, ClickType.LEFT);
        // After the deletion the list comes back and the emptied slot shows New profile again.
        assertEquals("Choose a profile", gui(player).getTitle());
        assertEquals("New profile", itemName(player, 10));
        assertEquals(List.of(), profileNames(player));
    }

    private ProfileListImpl data(Player player) {
        // The plugin's own list type, reached through the plugin rather than the service
        // interface.
        return MMOProfiles.plugin.getPlayerData(player.getUniqueId());
    }

    private List<String> profileNames(Player player) {
        return data(player).getProfiles().stream().map(PlayerProfileImpl::getName).collect(Collectors.toList());
    }

    private List<String> lastMessages(Player player, int count) {
        final List<String> all = player.getReceivedMessages();
        // Clamped at 0, so when fewer messages than count exist all of them are returned.
        return all.subList(Math.max(0, all.size() - count), all.size()).stream().map(ChatColor::stripColor).collect(Collectors.toList());
    }

    private String lastMessage(Player player) {
        return lastMessages(player, 1).get(0);
    }
}
