/*
 * Checks proxy mode on the backend: creating a profile sends a PlayerChoseProfileRequest as UTF-8
 * JSON on the mmoprofiles:main channel. The proxy plugin, loaded into an in-test proxy, then moves
 * the player and maps the profile id. Permissions keeps a backend permission list in memory. With
 * it the second test checks which shared permissions go into the request and how they are merged
 * on the target server.
 */
package fr.talvovel.mmoprofiles.bukkit;

import com.google.gson.JsonParser;

import fr.talvovel.mmoprofiles.bukkit.compat.permission.PermissionModule;
import fr.talvovel.mmoprofiles.bukkit.compat.permission.ProfilePermissible;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;
import fr.talvovel.mmoprofiles.bukkit.proxy.ProxyBasedProfiles;
import fr.talvovel.mmoprofiles.shared.player.ProxiedPlayerData;
import fr.talvovel.mmoprofiles.shared.request.CurrentRequest;
import fr.talvovel.mmoprofiles.shared.request.PlayerChoseProfileRequest;
import fr.talvovel.mmoprofiles.shared.request.ProxyRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import standin.velocity.StandInProxy;

import static org.junit.jupiter.api.Assertions.*;

// Proxy mode without ProtocolLib: choosing only sends the request, on the channel ProxyBasedProfiles.initialize would register
class ProxyModeTest extends ServerTest {

    // Stands for LuckPerms: the player's permissions on one server
    static class Permissions implements PermissionModule, ProfilePermissible {
        /**
         * Mutable so the test can swap in the target server's permissions.
         */
        List<String> list;
        /**
         * Set by save, so the test can check that synchronization persisted the result.
         */
        boolean saved;

        Permissions(String... permissions) {
            list = new ArrayList<>(List.of(permissions));
        }

        public ProfilePermissible getPermissible(ProfileListImpl playerData) { return this; }
        public CompletableFuture<ProfilePermissible> loadPermissible(ProfileListImpl playerData) { return CompletableFuture.completedFuture(this); }
        public void removePermissions(List<String> permissions) { list.removeAll(permissions); }
        public void givePermissions(List<String> permissions) { list.addAll(permissions); }
        public List<String> getPermisions() { return list; }
        public void save() { saved = true; }
    }

    private Player choose(String name) {
        // The channel is registered by hand before joining, so the request can be sent when the
        // profile is chosen.
        Bukkit.getMessenger().registerOutgoingPluginChannel(MMOProfiles.plugin, "mmoprofiles:main");
        final Player player = join(name);
        createProfile(player, "Alpha");
        return player;
    }

    private PlayerChoseProfileRequest sent(Player player) {
        // Exactly one plugin message went out, the request.
        assertEquals(1, player.getSentPluginMessages().size());
        final Player.PluginMessage message = player.getSentPluginMessages().get(0);
        assertEquals("mmoprofiles:main", message.channel());
        // The payload is decoded with ProxyRequest.fromJson and cast to the chosen-profile
        // request.
        return (PlayerChoseProfileRequest) ProxyRequest.fromJson(JsonParser.parseString(new String(message.data(), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    @Test
    void choosingSendsARequestThatMovesThePlayerOnTheProxy() throws Exception {
        start("proxy_based_profiles.enabled", true, "proxy_based_profiles.target_servers", List.of("factions", "survival"),
                "proxy_based_profiles.back_to_initial_server.enabled", true, "proxy_based_profiles.back_to_initial_server.delay", 40);
        final Player player = choose("Dan");
        final ProfileListImpl data = ProfileListImpl.get(player);
        final PlayerChoseProfileRequest request = sent(player);
        assertEquals(player.getUniqueId(), request.getPlayerId());
        assertEquals(data.getCurrent().getUniqueId(), request.getProfileId());
        assertEquals(List.of("factions", "survival"), request.getTargetServers());
        // The configured delay of 40 arrives as a long.
        assertEquals(40L, request.getTemporaryServerDelay());
        // No shared permission list is configured, so the request carries none.
        assertNull(request.getSharedPermissions());
        // Choosing only sends the request; the player has not started playing on this server.
        assertFalse(data.hasStartedPlaying());

        // The proxy has only lobby and survival; the player ends up on survival, the one listed
        // target it has.
        final StandInProxy proxy = new StandInProxy("lobby", "survival");
        final var velocity = (fr.talvovel.mmoprofiles.velocity.MMOProfiles) proxy.loadPlugin(getClass().getClassLoader());
        final var proxied = proxy.login("Dan");
        // Replays the exact bytes the backend sent, as a message from that backend.
        proxy.messageFromBackend("Dan", "mmoprofiles:main", player.getSentPluginMessages().get(0).data());
        assertEquals("survival", proxied.getCurrentServer().orElseThrow().getServerInfo().getName());
        // The proxy stores the chosen profile id as the fake id of the player's initial id.
        assertEquals(request.getProfileId(), velocity.getPlayerDataMap().fromInitialId(player.getUniqueId()).getFakeId());
    }

    @Test
    void sharedPermissionsTravelWithTheRequestAndAreSynchronized() throws Exception {
        final Permissions permissions = new Permissions("kit.a", "local.x");
        // With shared list kit.a and kit.b, and a player holding kit.a and local.x, only kit.a
        // goes into the request.
        start("proxy_based_profiles.enabled", true, "proxy_based_profiles.shared_permissions.list", List.of("kit.a", "kit.b"));
        // Replaces the plugin's permission module after start.
        MMOProfiles.plugin.permissionModule = permissions;
        final Player player = choose("Eve");
        final PlayerChoseProfileRequest request = sent(player);
        assertEquals(List.of("kit.a"), request.getSharedPermissions());

        // On the target server, which has other permissions, the request comes back with the proxied data
        permissions.list = new ArrayList<>(List.of("kit.b", "local.y"));
        final ProxiedPlayerData proxied = new ProxiedPlayerData(player.getUniqueId());
        proxied.setCurrentRequest(new CurrentRequest(request, "lobby"));
        final ProfileListImpl data = ProfileListImpl.get(player);
        // Attached as external data so that synchronizePermissions finds the proxied request.
        data.getMMOPlayerData().setExternalData("MMOProfilesProxiedData", proxied);
        ProxyBasedProfiles.getInstance().synchronizePermissions(data);
        // The target's shared kit.b is dropped and the request's kit.a added, while local.y stays:
        // local.y then kit.a.
        assertEquals(List.of("local.y", "kit.a"), permissions.list);
        assertTrue(permissions.saved);
    }
}
