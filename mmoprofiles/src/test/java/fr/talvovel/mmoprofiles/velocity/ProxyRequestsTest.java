/*
 * Drives the Velocity plugin through a StandInProxy with servers lobby and survival, with a player
 * Alex logged in before each test. Requests go in as a backend would send them, as UTF-8 JSON on
 * the mmoprofiles:main channel. Results are read from the plugin's player data map, the player's
 * current server and the MMOProfilesData property forwarded to backends. Delays are checked by
 * advancing the proxy scheduler by hand, so nothing waits on real time.
 */
package fr.talvovel.mmoprofiles.velocity;

import com.google.gson.JsonParser;
import com.velocitypowered.api.proxy.Player;

import fr.talvovel.mmoprofiles.shared.player.ProxiedPlayerData;
import fr.talvovel.mmoprofiles.shared.request.PlayerChoseProfileRequest;
import fr.talvovel.mmoprofiles.shared.request.PlayerUnselectProfileRequest;
import fr.talvovel.mmoprofiles.shared.request.ProxyRequest;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.velocity.StandInProxy;

import static org.junit.jupiter.api.Assertions.*;

class ProxyRequestsTest {
    private StandInProxy proxy;
    private MMOProfiles plugin;
    private Player player;

    @BeforeEach
    void login() throws Exception {
        proxy = new StandInProxy("lobby", "survival");
        plugin = (MMOProfiles) proxy.loadPlugin(getClass().getClassLoader());
        player = proxy.login("Alex");
    }

    private void sendFromBackend(ProxyRequest request) {
        proxy.messageFromBackend("Alex", "mmoprofiles:main", request.toJson().toString().getBytes(StandardCharsets.UTF_8));
    }

    private ProxiedPlayerData data() {
        // Looks the entry up by the player's own UUID, the initial id; after a disconnect this
        // lookup throws NullPointerException, which the first test relies on.
        return plugin.getPlayerDataMap().fromInitialId(player.getUniqueId());
    }

    private String server() {
        return player.getCurrentServer().orElseThrow().getServerInfo().getName();
    }

    // What the backend server reads at login: the first MMOProfilesData property of the forwarded profile
    private ProxiedPlayerData forwarded() {
        return player.getGameProfile().getProperties().stream().filter(property -> property.getName().equals("MMOProfilesData")).findFirst()
                .map(property -> ProxiedPlayerData.fromJson(JsonParser.parseString(property.getValue()).getAsJsonObject())).orElseThrow();
    }

    @Test
    void loginMakesAnEntryAndDisconnectRemovesIt() {
        assertFalse(data().hasChosenProfile());
        proxy.disconnect("Alex");
        assertThrows(NullPointerException.class, this::data);
    }

    @Test
    void choseRequestMovesThePlayerWithItsFakeId() {
        final UUID profileId = UUID.randomUUID();
        // Only survival exists on the proxy, so the player ends there: factions, though listed
        // first, is passed over.
        sendFromBackend(new PlayerChoseProfileRequest(player.getUniqueId(), profileId, List.of("factions", "survival"), null, null));

        assertEquals("survival", server());
        assertEquals(profileId, forwarded().getFakeId());
        assertTrue(forwarded().hasCurrentRequest(PlayerChoseProfileRequest.class));
    }

    @Test
    void delayedChoseRequestSendsThePlayerBackAndClearsTheRequest() {
        final UUID profileId = UUID.randomUUID();
        sendFromBackend(new PlayerChoseProfileRequest(player.getUniqueId(), profileId, List.of("survival"), 40L, null));
        assertTrue(data().isOnTemporaryServer());

        // The delay of 40 lines up with 2000 in all (40 ticks of 50 ms). One short of that, the
        // player is still on survival; at 2000 they are back on lobby.
        proxy.getScheduler().advance(1999);
        assertEquals("survival", server());
        proxy.getScheduler().advance(1);
        assertEquals("lobby", server());
        // Going back clears the request but keeps the chosen profile's fake id.
        assertNull(data().getCurrentRequest());
        assertEquals(profileId, forwarded().getFakeId());
        assertFalse(forwarded().isOnTemporaryServer());
    }

    @Test
    void unselectRequestClearsTheChoice() {
        sendFromBackend(new PlayerChoseProfileRequest(player.getUniqueId(), UUID.randomUUID(), List.of("survival"), null, null));
        sendFromBackend(new PlayerUnselectProfileRequest(player.getUniqueId()));

        assertFalse(data().hasChosenProfile());
        assertNull(data().getCurrentRequest());
    }
}
