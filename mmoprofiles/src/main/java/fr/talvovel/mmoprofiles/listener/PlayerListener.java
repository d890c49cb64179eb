package fr.talvovel.mmoprofiles.listener;

import fr.talvovel.mmoprofiles.MMOProfiles;
import fr.talvovel.mmoprofiles.gui.objects.PluginInventory;
import fr.talvovel.mmoprofiles.manager.InventoryManager;
import fr.talvovel.mmoprofiles.profile.PlayerProfileImpl;
import fr.talvovel.mmoprofiles.profile.ProfileListImpl;
import fr.talvovel.mmoprofiles.utils.ProfileUtils;

import io.lumine.mythic.lib.api.event.SynchronizedDataLoadEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.inventory.InventoryHolder;

public class PlayerListener implements Listener {

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        InventoryHolder inventoryHolder = event.getInventory().getHolder();

        if (inventoryHolder != null && (inventoryHolder instanceof PluginInventory))
            ((PluginInventory) inventoryHolder).whenClosed(event);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        InventoryHolder inventoryHolder = event.getInventory().getHolder();

        if (inventoryHolder == null || !(inventoryHolder instanceof PluginInventory)) return;

        // Prevent the user from taking the item
        event.setCancelled(true);

        // Then perform the custom callback
        ((PluginInventory) inventoryHolder).whenClicked(event);
    }

    @EventHandler
    public void onDataLoad(SynchronizedDataLoadEvent event) {
        if (!event.getManager().getOwningPlugin().equals(MMOProfiles.plugin)) return;

        final ProfileListImpl profileList = (ProfileListImpl) event.getHolder();

        // Apply a temporary profile until a real one is selected
        PlayerProfileImpl initialProfile = new PlayerProfileImpl(profileList.getPlayer().getLocation(), "Temporary Profile");
        initialProfile.applyToPlayer(profileList);
        ProfileUtils.castScript(profileList.getMMOPlayerData(), MMOProfiles.plugin.configManager.loginScript);

        if (MMOProfiles.plugin.configManager.uniqueProfile) {

            // If there is at least one existing profile, open the first one it finds
            if (!profileList.getProfiles().isEmpty())
                profileList.applyProfile((PlayerProfileImpl) profileList.getProfiles().get(0));

                // If there is no profile, create one...
            else
                profileList.createProfile("Main Profile")
                        .thenAccept(profile -> profileList.applyProfile((PlayerProfileImpl) profile));

            return;
        }

        // Do not show the selection inventory here, it is opened in onResourcePackLoad()
        if (MMOProfiles.plugin.configManager.waitForResourcePack)
            return;

        // If not, automatically prompt the profile selection GUI
        InventoryManager.PROFILE_LIST.generate(profileList).open();
    }

    // Show the profile selection inventory when the resource pack has been
    // loaded successfully, only when "wait-for-resource-pack" is enabled and
    // "unique-profile" has not already applied the profile on data load.
    @EventHandler
    public void onResourcePackLoad(PlayerResourcePackStatusEvent event) {
        if (!MMOProfiles.plugin.configManager.waitForResourcePack || MMOProfiles.plugin.configManager.uniqueProfile
                || event.getStatus() != PlayerResourcePackStatusEvent.Status.SUCCESSFULLY_LOADED) return;

        Bukkit.getScheduler().runTaskLater(MMOProfiles.plugin, () ->
                InventoryManager.PROFILE_LIST.generate(MMOProfiles.plugin.getPlayerData(event.getPlayer().getUniqueId())).open(), MMOProfiles.plugin.configManager.resourcePackLoadDelay);

    }
}
