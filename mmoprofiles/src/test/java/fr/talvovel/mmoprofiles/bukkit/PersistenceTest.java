/*
 * Moves players through quits, rejoins and profile switches to check what each profile saves and
 * restores: level, max-health base and modifiers, health, inventory and equipment, economy balance
 * and location. A switch always quits, rejoins so the list reopens, then left-clicks the profile's
 * slot, which is what rejoinOn does. One test shortens the MythicLib autosave period and collects
 * autosave events. Another rewrites the saved user JSON so that a world no longer exists, forcing
 * the location fallbacks.
 */
package fr.talvovel.mmoprofiles.bukkit;

import static org.junit.jupiter.api.Assertions.*;

import fr.talvovel.mmoprofiles.bukkit.profile.PlayerProfileImpl;
import fr.talvovel.profiles.event.ProfileAutosavedEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.attribute.AttributeModifier.Operation;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** What a profile keeps across quits, autosaves, balances and teleports. */
class PersistenceTest extends ServerTest {

    @Test
    void eachProfileKeepsItsOwnDataAcrossQuitAndRejoin() throws Exception {
        start();
        Player p = join("Alex");
        createProfile(p, "A");
        p.setLevel(5);
        final AttributeInstance maxHealth = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        maxHealth.setBaseValue(30);
        // One modifier of each operation kind, so the restored 136 proves that every modifier was
        // saved and not just the base value.
        maxHealth.addModifier(new AttributeModifier("add", 4, Operation.ADD_NUMBER));
        maxHealth.addModifier(new AttributeModifier("scalar1", .5, Operation.ADD_SCALAR));
        maxHealth.addModifier(new AttributeModifier("scalar2", .5, Operation.ADD_SCALAR));
        maxHealth.addModifier(new AttributeModifier("multiply", 1, Operation.MULTIPLY_SCALAR_1));
        // 100 fits under the 136 maximum; it is read back after the restore, with health scaling
        // off.
        p.setHealth(100);
        p.getInventory().setItem(0, named(Material.DIAMOND_SWORD, "Blade"));
        p.getInventory().setItem(35, new ItemStack(Material.BREAD, 12));
        p.getEquipment().setHelmet(new ItemStack(Material.DIAMOND_HELMET));
        p.getEquipment().setItemInOffHand(named(Material.SHIELD, "Guard"));
        final Location away = new Location(host.getWorld("world"), 10, 70, -3);
        host.teleport(p, away);

        host.quit(p);
        p = join("Alex");
        // A new profile starts from defaults: level 0, empty slot 0, no helmet and the default max
        // health of 20.
        createProfile(p, "B");
        assertEquals(0, p.getLevel());
        assertNull(p.getInventory().getItem(0));
        assertNull(p.getEquipment().getHelmet());
        assertEquals(20, p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        p.setLevel(9);

        host.quit(p);
        p = join("Alex");
        // (30 + 4) * (1 + .5 + .5) * 2, read back from the saved profile
        assertTrue(lore(p, firstSlotNamed(p, "A")).contains("Max health: 136.0"));
        // Selecting A brings back everything set before the first quit, including the teleport
        // location.
        click(p, firstSlotNamed(p, "A"), ClickType.LEFT);
        assertEquals(5, p.getLevel());
        assertEquals(136, p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        assertEquals(100, p.getHealth());
        assertFalse(p.isHealthScaled());
        assertEquals("Blade", p.getInventory().getItem(0).getItemMeta().getDisplayName());
        assertEquals(12, p.getInventory().getItem(35).getAmount());
        assertEquals(Material.DIAMOND_HELMET, p.getEquipment().getHelmet().getType());
        assertEquals("Guard", p.getEquipment().getItemInOffHand().getItemMeta().getDisplayName());
        assertEquals(away, p.getLocation());

        // B keeps its own level 9 and its empty first slot.
        p = rejoinOn(p, "B");
        assertEquals(9, p.getLevel());
        assertNull(p.getInventory().getItem(0));
    }

    @Test
    void autosaveSavesOnlyPlayingPlayersProfile() throws Exception {
        final Path mythicLibConfig = runDir.toPath().resolve("plugins/MythicLib/config.yml");
        Files.createDirectories(mythicLibConfig.getParent());
        // A period of 20 ticks, so each host.tick(20) below spans one autosave.
        Files.writeString(mythicLibConfig, "autosave-period: 20\n");
        start();
        final List<ProfileAutosavedEvent> autosaved = new ArrayList<>();
        // The empty Listener only owns the registration; the lambda executor collects the events.
        host.getPluginManager().registerEvent(ProfileAutosavedEvent.class, new Listener() {
        }, EventPriority.NORMAL, (listener, event) -> autosaved.add((ProfileAutosavedEvent) event), MMOProfiles.plugin);

        final Player p = join("Alex");
        // A player who is still on the list has no profile in play, so the autosave saves nothing.
        host.tick(20);
        assertTrue(autosaved.isEmpty());
        // Still choosing: the autosave leaves the selection invulnerability on
        assertTrue(p.isInvulnerable());

        createProfile(p, "A");
        p.setLevel(7);
        host.tick(20);
        // Only A is in play, so there is exactly one autosave event.
        assertEquals(1, autosaved.size());
        assertEquals("A", ((PlayerProfileImpl) autosaved.get(0).getProfile()).getName());
        // The saved level 7 in the player's JSON file shows that the autosave wrote to disk.
        assertTrue(Files.readString(userFile(p)).contains("\"Level\":7"));
    }

    @Test
    void balanceStaysWithItsProfile() throws Exception {
        start();
        // Uses the economy held by the plugin's Vault support, so deposits go to the current
        // profile.
        final Economy economy = MMOProfiles.plugin.vaultSupport.economy;
        Player p = join("Alex");
        createProfile(p, "A");
        economy.depositPlayer(p, 100);

        host.quit(p);
        p = join("Alex");
        createProfile(p, "B");
        // A keeps its 100; B starts at 0.
        assertEquals(0, economy.getBalance(p));
        economy.depositPlayer(p, 25);

        p = rejoinOn(p, "A");
        assertEquals(100, economy.getBalance(p));
        p = rejoinOn(p, "B");
        assertEquals(25, economy.getBalance(p));
    }

    /** Logout location first, then the last teleport out of a permanent world, then the new-profile spawn point. */
    @Test
    void locationFallsBackToLastTeleportThenSpawnPoint() throws Exception {
        // Path/value pairs: world is the permanent world, and new profiles spawn in world_the_end.
        start("permanent-worlds", List.of("world"), "new-profile-spawn-point.world", "world_the_end");
        final Location inWorld = new Location(host.getWorld("world"), 10, 70, -3);
        Player p = join("Alex");
        createProfile(p, "A");
        host.teleport(p, inWorld);
        // A leaves world from inWorld and logs out in the nether.
        host.teleport(p, new Location(host.getWorld("world_nether"), 1, 60, 1));

        host.quit(p);
        p = join("Alex");
        createProfile(p, "B");
        // B logs out in the nether too, with no stop in world done by the test.
        host.teleport(p, new Location(host.getWorld("world_nether"), 2, 60, 2));
        host.quit(p);

        // The nether is gone from the server
        final Path file = userFile(p);
        // Renaming the world in the saved file makes both logout locations unresolvable on the
        // next join.
        Files.writeString(file, Files.readString(file).replace("world_nether", "lost_world"));

        p = join("Alex");
        // The fallback world already shows in A's lore before A is selected.
        assertTrue(lore(p, firstSlotNamed(p, "A")).contains("World: world"));
        click(p, firstSlotNamed(p, "A"), ClickType.LEFT);
        assertEquals(inWorld, p.getLocation());

        p = rejoinOn(p, "B");
        // B has no teleport out of world to fall back on, so it lands on the configured spawn
        // point, centred on the block at .5.
        assertEquals(new Location(host.getWorld("world_the_end"), .5, 64, .5), p.getLocation());
    }

    /**
     * Returns the new Player object from the rejoin; callers must reassign their variable to it.
     */
    private Player rejoinOn(Player player, String profile) {
        host.quit(player);
        player = join(player.getName());
        click(player, firstSlotNamed(player, profile), ClickType.LEFT);
        return player;
    }

    /**
     * Lore lines of the item in a slot of the open GUI, with colours stripped so they match plain
     * text.
     */
    private List<String> lore(Player player, int slot) {
        final List<String> lore = new ArrayList<>();
        gui(player).getItem(slot).getItemMeta().getLore().forEach(line -> lore.add(ChatColor.stripColor(line)));
        return lore;
    }

    private Path userFile(Player player) {
        // The player's saved data, a JSON file named by UUID under the plugin's userdata folder.
        return runDir.toPath().resolve("plugins/MMOProfiles/userdata/" + player.getUniqueId() + ".json");
    }

    /**
     * Display names let the restore checks tell the saved items apart.
     */
    private static ItemStack named(Material material, String name) {
        final ItemStack item = new ItemStack(material);
        final ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }
}
