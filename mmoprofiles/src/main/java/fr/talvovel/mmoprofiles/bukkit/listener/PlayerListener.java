/*
 * Routes Bukkit inventory events to plugin inventories and decides when to open profile selection.
 * That happens either when the player's MythicLib data finishes loading or, if
 * wait-for-resource-pack is set, when their resource pack loads. Both paths end in
 * openProfileSelection. It either applies a pending proxy profile, or applies a temporary profile
 * and casts the login script before picking a profile automatically or opening the profile list
 * GUI.
 */
package fr.talvovel.mmoprofiles.bukkit.listener;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.PluginInventory;
import fr.talvovel.mmoprofiles.bukkit.manager.InventoryManager;
import fr.talvovel.mmoprofiles.bukkit.profile.PlayerProfileImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;
import fr.talvovel.mmoprofiles.bukkit.utils.ProfileUtils;

import io.lumine.mythic.lib.api.event.SynchronizedDataLoadEvent;

import org.apache.commons.lang3.Validate;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class PlayerListener implements Listener {
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        if (holder != null && holder instanceof PluginInventory) {
            ((PluginInventory) holder).whenClosed(event);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        if (holder != null && holder instanceof PluginInventory) {
            // The click is cancelled before the holder sees it, so items do not move in a plugin
            // inventory unless whenClicked un-cancels the event.
            event.setCancelled(true);
            ((PluginInventory) holder).whenClicked(event);
        }
    }

    @EventHandler
    public void onDataLoad(SynchronizedDataLoadEvent event) {
        // The load event fires for every plugin's synchronized data, so only data owned by this
        // plugin is cast to ProfileListImpl.
        if (event.getManager().getOwningPlugin().equals(MMOProfiles.plugin)) {
            ProfileListImpl playerData = (ProfileListImpl) event.getHolder();

            // Selection opens once the resource pack has loaded
            if (MMOProfiles.plugin.configManager.waitForResourcePack)
                return;

            // A pending proxy profile must still be applied, so no-gui-on-login only skips players
            // who have none.
            if (!playerData.hasProfilePending() && MMOProfiles.plugin.configManager.noGuiOnLogin)
                return;

            openProfileSelection(playerData);
        }
    }

    @Deprecated
    public static void processLogin(@NotNull ProfileListImpl playerData) {
        openProfileSelection(playerData);
    }

    /**
     * Throws IllegalArgumentException if a profile was already chosen. With unique-profile on, the
     * first stored profile is applied. If there are none, a profile named "Main Profile" is
     * created and applied once creation completes. Otherwise the profile list GUI is generated for
     * this player and opened.
     */
    public static void openProfileSelection(@NotNull ProfileListImpl playerData) {
        Validate.isTrue(!playerData.hasStartedPlaying(), "Player has already chosen a profile");

        // Players carrying this external data key get neither a temporary profile nor a selection
        // here.
        if (playerData.getMMOPlayerData().hasExternalData("UsingProfileSelectionTempServer"))
            return;

        // Follow proxy-based profile
        if (playerData.hasProfilePending()) {
            // A pending ID missing from the player's profiles fails the check below with an
            // exception rather than falling back to the GUI.
            PlayerProfileImpl profile = playerData.getProfile(playerData.getProfileId());
            Validate.notNull(profile, "Could not find profile on login with ID '" + playerData.getProfileId() + "'");
            playerData.applyProfile(profile, true);
            return;
        }

        // Apply a temporary profile until one is selected
        new PlayerProfileImpl(playerData.getPlayer().getLocation(), "Temporary Profile").applyToPlayer(playerData);

        // Log-in scripts
        ProfileUtils.castScript(playerData.getMMOPlayerData(), MMOProfiles.plugin.configManager.loginScript);

        // Select profile
        if (MMOProfiles.plugin.configManager.uniqueProfile) {

            // Load first profile
            if (!playerData.getProfiles().isEmpty())
                playerData.applyProfile(playerData.getProfiles().get(0));

                // Create new profile
            else
                playerData.createProfile("Main Profile").thenAccept(prof -> playerData.applyProfile(prof));
        } else
            InventoryManager.PROFILE_LIST.generate(playerData).open();
    }

    /**
     * The delay is in ticks and is clamped to at least 1 by the config. As on data load,
     * no-gui-on-login skips players without a pending profile, and a pack loaded again after a
     * profile was chosen opens nothing.
     */
    @EventHandler
    public void onResourcePackLoad(PlayerResourcePackStatusEvent event) {
        if (MMOProfiles.plugin.configManager.waitForResourcePack && event.getStatus() == PlayerResourcePackStatusEvent.Status.SUCCESSFULLY_LOADED)
            Bukkit.getScheduler().runTaskLater(MMOProfiles.plugin, () -> {
                // Player data is fetched by UUID only when the delayed task runs, so the checks
                // see the state after the delay, not at pack load.
                ProfileListImpl playerData = MMOProfiles.plugin.getPlayerData(event.getPlayer().getUniqueId());
                if (!playerData.hasStartedPlaying() && (playerData.hasProfilePending() || !MMOProfiles.plugin.configManager.noGuiOnLogin))
                    openProfileSelection(playerData);
            }, MMOProfiles.plugin.configManager.resourcePackLoadDelay);
    }
}
