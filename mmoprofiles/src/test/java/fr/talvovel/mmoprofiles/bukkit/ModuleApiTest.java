/*
 * Checks how a data module of another plugin holds back profile creation and selection, and how a
 * placeholder processor fills values into the profile list GUI. The module records each pending
 * event it receives. The first test validates the events one at a time and checks that the profile
 * becomes current, and the selection message appears, only after the matching event is validated.
 * The second test edits the list GUI file before start so the lore carries a {quests} placeholder,
 * then answers the recorded request and reads the redrawn lore.
 */
package fr.talvovel.mmoprofiles.bukkit;

import fr.talvovel.profiles.ProfileDataModule;
import fr.talvovel.profiles.ProfileList;
import fr.talvovel.profiles.ProfileProvider;
import fr.talvovel.profiles.event.PendingProfileEvent;
import fr.talvovel.profiles.event.ProfileCreateEvent;
import fr.talvovel.profiles.event.ProfileSelectEvent;
import fr.talvovel.profiles.placeholder.PlaceholderProcessor;
import fr.talvovel.profiles.placeholder.PlaceholderRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ModuleApiTest extends ServerTest {

    // A module of another plugin (Vault's here) that keeps the events until the test validates them
    static class Module implements ProfileDataModule {
        /**
         * Filled in arrival order by the two handlers, so in the first test index 0 holds the
         * creation event and index 1 the selection event.
         */
        final List<PendingProfileEvent> events = new ArrayList<>();

        @Override
        public JavaPlugin getOwningPlugin() {
            // The lookup must find a loaded plugin; the base test loads the Vault jar among its
            // plugins.
            return (JavaPlugin) Bukkit.getPluginManager().getPlugin("Vault");
        }

        @Override
        public String getIdentifier() {
            // The same identifier names the {quests} placeholder that the lore test adds.
            return "quests";
        }

        @EventHandler
        public void onCreate(ProfileCreateEvent event) {
            events.add(event);
        }

        @EventHandler
        public void onSelect(ProfileSelectEvent event) {
            events.add(event);
        }
    }

    private ProfileProvider<?> provider() {
        // The plugin registers itself as this service, as SelectionGuiTest checks.
        return Bukkit.getServicesManager().load(ProfileProvider.class);
    }

    private boolean selectedMessage(Player player) {
        // Colours are stripped so the match holds whatever colour codes the language file puts on
        // the message.
        return player.getReceivedMessages().stream().anyMatch(m -> ChatColor.stripColor(m).equals("Profile selected."));
    }

    @Test
    void creationAndSelectionWaitForTheModule() throws Exception {
        start();
        final Module module = new Module();
        provider().registerModule(module);
        // A second instance of the same module is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> provider().registerModule(new Module()));

        final Player player = join("Ann");
        createProfile(player, "Alpha");
        final ProfileList<?> data = provider().getPlayerData(player.getUniqueId());
        // The profile is created, but the module has not validated the creation yet, so no profile
        // is current.
        assertNull(data.getCurrent());

        assertInstanceOf(ProfileCreateEvent.class, module.events.get(0)).validate(module);
        // Two ticks after validation the event's profile is current, but the selection event is
        // now pending, so the selected message has not been sent yet.
        host.tick(2);
        assertSame(module.events.get(0).getProfile(), data.getCurrent());
        assertFalse(selectedMessage(player));

        // Validating the selection event is what lets the selected message through.
        assertInstanceOf(ProfileSelectEvent.class, module.events.get(1)).validate(module);
        assertTrue(selectedMessage(player));
    }

    @Test
    void processorValuesShowInTheProfileLore() throws Exception {
        final File gui = new File(runDir, "plugins/MMOProfiles/gui/profile-list.yml");
        // Starts from the default GUI file inside the plugin jar and appends a lore line; the copy
        // saved in the data folder is the one read on start.
        final YamlConfiguration yaml = YamlConfiguration.loadConfiguration(new File(jarOf(MMOProfiles.class), "default/gui/profile-list.yml"));
        final List<String> lore = yaml.getStringList("items.profile.lore");
        lore.add("Quests: {quests}");
        yaml.set("items.profile.lore", lore);
        gui.getParentFile().mkdirs();
        yaml.save(gui);
        start();

        final List<PlaceholderRequest> requests = new ArrayList<>();
        provider().registerPlaceholders(new PlaceholderProcessor() {
            @Override
            public ProfileDataModule getDataModule() {
                // A fresh module on each call; its identifier matches the {quests} placeholder in
                // the edited lore.
                return new Module();
            }

            @Override
            public void processPlaceholderRequest(PlaceholderRequest request) {
                requests.add(request);
            }
        });
        Player player = join("Bea");
        createProfile(player, "Alpha");
        // Rejoining opens the list with the created profile, which raises a placeholder request
        // for it.
        host.quit(player);
        player = join("Bea");

        final List<String> shown = gui(player).getItem(10).getItemMeta().getLore();
        // Until its request is validated, the placeholder shows as [...].
        assertEquals("Quests: [...]", shown.get(shown.size() - 1));
        assertSame(provider().getPlayerData(player.getUniqueId()).getProfiles().get(0), requests.get(0).getProfile());
        // Once a value is registered and the request validated, the open GUI shows 7 in place of
        // [...].
        requests.get(0).registerPlaceholder("quests", "7");
        requests.get(0).validate();
        final List<String> redrawn = gui(player).getItem(10).getItemMeta().getLore();
        assertEquals("Quests: 7", redrawn.get(redrawn.size() - 1));
    }
}
