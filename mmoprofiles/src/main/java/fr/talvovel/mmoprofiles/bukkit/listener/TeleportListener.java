package fr.talvovel.mmoprofiles.bukkit.listener;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.profile.PlayerProfileImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * This class is used to register the player's last location
 * right before leaving a permanent world.
 */
public class TeleportListener implements Listener {

    /**
     * When a player teleports from a permanent world to another world,
     * that location is saved into their current profile.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void registerLastTeleportLocation(PlayerTeleportEvent event) {

        // Only teleports between worlds matter
        if (event.getFrom().getWorld().equals(event.getTo().getWorld()))
            return;

        // Only teleports leaving a permanent world are tracked
        if (!MMOProfiles.plugin.configManager.permanentWorlds.contains(event.getFrom().getWorld().getName()))
            return;

        ProfileListImpl list = MMOProfiles.plugin.getPlayerData(event.getPlayer().getUniqueId());

        // No need to save last teleport location if the player data doesn't keep it
        if (!list.savesLastLocation())
            return;

        PlayerProfileImpl current = list.getCurrent();
        // A player with no current profile has nothing to save the location into.
        if (current == null)
            return;

        // Register last teleport location
        current.setLastTeleportLocation(event.getFrom());
    }
}
