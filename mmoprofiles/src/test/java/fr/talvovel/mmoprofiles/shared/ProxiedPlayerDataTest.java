/*
 * Checks that ProxiedPlayerData keeps its content through its JSON form, printed to text and
 * parsed again by Gson. The first test fills the fake id and a chose-profile request with every
 * option, then compares both the re-serialised JSON and each getter. The second test checks that a
 * missing choice, delay and permission list come back missing rather than defaulted.
 */
package fr.talvovel.mmoprofiles.shared;

import com.google.gson.JsonParser;

import fr.talvovel.mmoprofiles.shared.player.ProxiedPlayerData;
import fr.talvovel.mmoprofiles.shared.request.CurrentRequest;
import fr.talvovel.mmoprofiles.shared.request.PlayerChoseProfileRequest;
import fr.talvovel.mmoprofiles.shared.request.PlayerUnselectProfileRequest;
import fr.talvovel.mmoprofiles.shared.request.ProxyRequest;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ProxiedPlayerDataTest {

    private static ProxiedPlayerData readBack(ProxiedPlayerData data) {
        // Going through the text rather than the JsonObject makes anything lost in printing or
        // parsing show up.
        return ProxiedPlayerData.fromJson(JsonParser.parseString(data.toJson().toString()).getAsJsonObject());
    }

    @Test
    void dataWrittenByTheProxyIsReadBackTheSame() {
        final ProxiedPlayerData data = new ProxiedPlayerData(UUID.randomUUID());
        data.setFakeId(UUID.randomUUID());
        data.setCurrentRequest(new CurrentRequest(new PlayerChoseProfileRequest(data.getInitialId(), data.getFakeId(), List.of("survival", "creative"), 40L, List.of("kit.vip")), "lobby"));

        final ProxiedPlayerData read = readBack(data);

        // Comparing the whole JSON covers fields that the getter checks below skip.
        assertEquals(data.toJson(), read.toJson());
        assertEquals(data.getInitialId(), read.getInitialId());
        assertEquals(data.getFakeId(), read.getFakeId());
        assertEquals("lobby", read.getCurrentRequest().getOriginalServer());
        final PlayerChoseProfileRequest request = (PlayerChoseProfileRequest) read.getCurrentRequest().getRequest();
        assertEquals(data.getFakeId(), request.getProfileId());
        assertEquals(List.of("survival", "creative"), request.getTargetServers());
        assertEquals(40L, request.getTemporaryServerDelay());
        assertEquals(List.of("kit.vip"), request.getSharedPermissions());
        // The delay of 40 makes this true; the second test shows that a null delay gives false.
        assertTrue(read.isOnTemporaryServer());
    }

    @Test
    void missingChoiceDelayAndPermissionsStayMissing() {
        final ProxiedPlayerData data = readBack(new ProxiedPlayerData(UUID.randomUUID()));
        assertFalse(data.hasChosenProfile());
        assertFalse(data.hasCurrentRequest(PlayerChoseProfileRequest.class));
        assertFalse(data.isOnTemporaryServer());

        data.setCurrentRequest(new CurrentRequest(new PlayerChoseProfileRequest(data.getInitialId(), UUID.randomUUID(), List.of("survival"), null, null), "lobby"));
        final ProxiedPlayerData read = readBack(data);
        assertFalse(read.isOnTemporaryServer());
        // Null permissions stay null rather than becoming an empty list.
        assertNull(((PlayerChoseProfileRequest) read.getCurrentRequest().getRequest()).getSharedPermissions());

        // fromJson must rebuild the unselect request as its own subclass.
        assertInstanceOf(PlayerUnselectProfileRequest.class, ProxyRequest.fromJson(new PlayerUnselectProfileRequest(data.getInitialId()).toJson()));
    }
}
