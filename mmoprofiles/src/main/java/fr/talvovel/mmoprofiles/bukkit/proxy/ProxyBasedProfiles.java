/*
 * Gives a player on a proxied Bukkit server the identity of the profile chosen on the proxy. On
 * login, onPlayerLogin reads a JSON property from the game profile. It may then unselect the
 * profile or kick the player, and finally swaps the Bukkit UUID to the profile's fake ID and
 * records the initial and fake IDs in MMOPlayerData. The packet listeners that initialize
 * registers drop client chat session updates. When a player receives the ADD_PLAYER info about
 * themselves, they also schedule a next-tick remove and re-add carrying the official ID.
 * synchronizePermissions later aligns a permissible's shared permissions with the list carried by
 * the player's PlayerChoseProfileRequest.
 */
package fr.talvovel.mmoprofiles.bukkit.proxy;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.Converters;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedGameProfile;
import com.comphenix.protocol.wrappers.WrappedSignedProperty;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;
import fr.talvovel.mmoprofiles.bukkit.utils.ProfileUtils;
import fr.talvovel.mmoprofiles.shared.player.ProxiedPlayerData;
import fr.talvovel.mmoprofiles.shared.request.PlayerChoseProfileRequest;
import fr.talvovel.mmoprofiles.shared.request.PlayerUnselectProfileRequest;
import fr.talvovel.profiles.event.PlayerIdDispatchEvent;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.api.player.MMOPlayerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.Validate;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.jetbrains.annotations.NotNull;

public class ProxyBasedProfiles implements Listener {
    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static ProxyBasedProfiles INSTANCE;

    public static ProxyBasedProfiles getInstance() {
        if (INSTANCE == null)
            INSTANCE = new ProxyBasedProfiles();
        return INSTANCE;
    }

    public void initialize() {
        Bukkit.getPluginManager().registerEvents(this, MMOProfiles.plugin);

        // Bukkit only lets a plugin send plugin messages on outgoing channels it has registered
        // this way.
        Bukkit.getServer().getMessenger().registerOutgoingPluginChannel(MMOProfiles.plugin, "mmoprofiles:main");

        // Cancel chat session update packets sent by clients
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(MMOProfiles.plugin, PacketType.Play.Client.CHAT_SESSION_UPDATE) {
            @Override
            public void onPacketReceiving(PacketEvent event) {
                // Every chat session update from every client is dropped, so the server never
                // records a client chat session.
                event.setCancelled(true);
            }
        });

        // Patch the player info a player receives about themselves
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(MMOProfiles.plugin, PacketType.Play.Server.PLAYER_INFO) {
            @Override
            public void onPacketSending(PacketEvent event) {

                // Check what type of packet is being sent
                final Set<EnumWrappers.PlayerInfoAction> playerInfoActions = event.getPacket().getPlayerInfoActions().read(0);
                // Only packets that add players carry game profiles worth patching; latency, game
                // mode or listing updates go out unchanged.
                if (!playerInfoActions.contains(EnumWrappers.PlayerInfoAction.ADD_PLAYER)) return;

                // We schedule a resend of this packet to fix the initial ID
                for (PlayerInfoData playerInfo : event.getPacket().getPlayerInfoDataLists().read(1))
                    if (event.getPlayer().getUniqueId().equals(playerInfo.getProfileId())) {
                        scheduleClientSidePatch(event.getPlayer(), playerInfo, playerInfoActions);
                        return;
                    }
            }
        });
    }

    /**
     * LOWEST priority runs this handler before the other listeners of this event, so they already
     * see the swapped UUID and the stored IDs.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerLogin(PlayerLoginEvent event) {

        /*
         * Retrieve the player emulated UUID from his game profile.
         */
        final WrappedGameProfile gameProfile = WrappedGameProfile.fromPlayer(event.getPlayer());
        // Any one value of the property is used; without one, Validate throws
        // IllegalArgumentException and the rest of the login handling is skipped.
        final Optional<WrappedSignedProperty> propertyOpt = gameProfile.getProperties().get("MMOProfilesData").stream().findAny();
        Validate.isTrue(propertyOpt.isPresent(), "Could not find MMOProfiles game profile property");

        // Read player data from property
        final JsonObject readObject = new GsonBuilder().create().fromJson(propertyOpt.get().getValue(), JsonObject.class);
        final ProxiedPlayerData playerData = ProxiedPlayerData.fromJson(readObject);

        // If the profile selection server didn't load the real player data
        if (playerData.isOnTemporaryServer()) {
            MMOPlayerData.setup(event.getPlayer())
                    .setExternalData("UsingProfileSelectionTempServer", null);
            return;
        }

        // Check for plugin option (select no profile on player join)
        if (MMOProfiles.plugin.configManager.unselectProfileOnLogin && playerData.hasChosenProfile()) {
            playerData.setCurrentRequest(null);
            playerData.setFakeId(null);
            // The unselect request uses the player's Bukkit UUID, which has not been swapped yet
            // at this point.
            ProfileUtils.sendRequest(event.getPlayer(), new PlayerUnselectProfileRequest(event.getPlayer().getUniqueId()));
        }

        // Kick players who have not chosen a profile
        if (MMOProfiles.plugin.configManager.kickIfNoProfile && !playerData.hasChosenProfile()) {
            event.setKickMessage(MMOProfiles.plugin.configManager.kickIfNoProfileMessage);
            // The kick result is set, but the method carries on, so the dispatch event below still
            // fires for a kicked player.
            event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
        }

        // Apply player fake unique ID
        if (playerData.hasChosenProfile()) {
            // The UUID is swapped before MMOPlayerData.setup runs, so the data holder is set up
            // for a player who already carries the fake ID.
            MythicLib.plugin.getVersion().getWrapper().setUUID(event.getPlayer(), playerData.getFakeId());

            final MMOPlayerData mmoPlayerData = MMOPlayerData.setup(event.getPlayer());
            mmoPlayerData.setOfficialId(playerData.getInitialId());
            mmoPlayerData.setProfileId(playerData.getFakeId());
            // synchronizePermissions reads this object back under the same key.
            mmoPlayerData.setExternalData("MMOProfilesProxiedData", playerData);
        }

        // Dispatch player ID patching event
        Bukkit.getPluginManager().callEvent(new PlayerIdDispatchEvent(event.getPlayer(), playerData.getInitialId(), playerData.getFakeId()));
    }

    /*
     * Re-sends the player info packet with patched data on the next tick
     */
    private void scheduleClientSidePatch(@NotNull Player player, @NotNull PlayerInfoData playerInfoData, @NotNull Set<EnumWrappers.PlayerInfoAction> playerInfoActions) {
        // Running one tick later lets the original ADD_PLAYER packet reach the client first, so
        // the remove and re-add below replace what it created.
        Bukkit.getScheduler().runTask(MMOProfiles.plugin, () -> {

            // No need to patch anything if the data has not been loaded
            final MMOPlayerData playerData = MMOPlayerData.get(player);
            if (!playerData.hasProfile()) return;
            // Once a profile is chosen, the swapped Bukkit UUID must equal the profile ID;
            // otherwise Validate throws and nothing is sent.
            Validate.isTrue(playerData.getProfileId().equals(player.getUniqueId()), "Player selected a profile but UUID was not applied");

            // No need to patch anything either
            if (playerData.getProfileId().equals(playerData.getOfficialId())) return;

            // Remove both the profile and official entries on the client
            // before re-sending the player info with the official ID
            final PacketContainer removePacket = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.PLAYER_INFO_REMOVE);
            // Both IDs are removed so no entry under either survives on the client before the
            // re-add.
            removePacket.getLists(Converters.passthrough(UUID.class)).write(0, Arrays.asList(playerData.getProfileId(), playerData.getOfficialId()));
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, removePacket);

            final PacketContainer addPacket = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.PLAYER_INFO);
            addPacket.getPlayerInfoActions().write(0, playerInfoActions);
            // Index 1 matches the list read in the packet listener, and the action set is reused
            // from the original packet.
            addPacket.getPlayerInfoDataLists().write(1, Arrays.asList(generatePlayerInfoData(player, playerInfoData)));
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, addPacket);
        });
    }

    @NotNull
    private PlayerInfoData generatePlayerInfoData(@NotNull Player player, @NotNull PlayerInfoData playerInfoData) {
        final MMOPlayerData playerData = MMOPlayerData.get(player);
        Validate.isTrue(playerData.hasProfile(), "Player has no profile selected");

        // Re-create game profile packet
        final WrappedGameProfile gameProfile = playerInfoData.getProfile();
        // Only the ID is replaced; each property of the old game profile is then copied into the
        // new one.
        final WrappedGameProfile newProfile = gameProfile.withId(playerData.getOfficialId().toString());
        gameProfile.getProperties().forEach((key, value) -> newProfile.getProperties().put(key, value));
        // The entry's UUID comes from the new game profile, and latency, listing, game mode,
        // display name and chat session data are copied from the original entry.
        return new PlayerInfoData(newProfile.getUUID(), playerInfoData.getLatency(), playerInfoData.isListed(), playerInfoData.getGameMode(), newProfile, playerInfoData.getDisplayName(), playerInfoData.getRemoteChatSessionData());
    }

    /**
     * Requires the player's stored proxied data to hold a current PlayerChoseProfileRequest with a
     * non-null shared permission list; otherwise Validate throws before anything is loaded.
     */
    public void synchronizePermissions(@NotNull ProfileListImpl playerData) {
        final String playerName = playerData.getPlayer().getName();

        // Load permissible
        final ProxiedPlayerData proxiedPlayerData = playerData.getMMOPlayerData().getExternalData("MMOProfilesProxiedData", ProxiedPlayerData.class);
        Validate.notNull(proxiedPlayerData, "Could not fetch proxied player data of " + playerName + " for permission synchronization");
        Validate.isTrue(proxiedPlayerData.hasCurrentRequest(PlayerChoseProfileRequest.class), "Could not fetch profile chose request of " + playerName + " for permission synchronization");

        final PlayerChoseProfileRequest request = ((PlayerChoseProfileRequest) proxiedPlayerData.getCurrentRequest().getRequest());
        final List<String> expected = request.getSharedPermissions();
        Validate.notNull(expected, "Could not synchronize permissions of " + playerName + " as permission list is null");

        // The diff runs only once the permissible has loaded, so this method returns before any
        // permission changes.
        MMOProfiles.plugin.permissionModule.loadPermissible(playerData).thenAccept(permissible -> {
            final List<String> current = MMOProfiles.plugin.configManager.getSharedPermissions(permissible);

            // Give missing permissions
            final List<String> added = new ArrayList<>(expected);
            // For example, expected [a, b] and current [b, c] give added [a] and removed [c],
            // while b is left untouched.
            added.removeAll(current);

            // Remove extra permissions
            final List<String> removed = new ArrayList<>(current);
            removed.removeAll(expected);

            // Synchronize those permissions
            permissible.removePermissions(removed);
            permissible.givePermissions(added);
            // Removals are applied before grants, and save then stores the result.
            permissible.save();
        });
    }
}
