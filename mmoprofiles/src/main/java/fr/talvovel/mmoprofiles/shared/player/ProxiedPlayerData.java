package fr.talvovel.mmoprofiles.shared.player;

import com.google.gson.JsonObject;

import fr.talvovel.mmoprofiles.shared.request.CurrentRequest;
import fr.talvovel.mmoprofiles.shared.request.PlayerChoseProfileRequest;
import fr.talvovel.mmoprofiles.shared.request.ProxyRequest;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the proxy knows of a player. The proxy writes it into the player's game profile, and the
 * backend server reads it back at login.
 */
public class ProxiedPlayerData {
    private final UUID initialId;
    @Nullable
    private UUID fakeId;
    @Nullable
    private CurrentRequest currentRequest;

    public ProxiedPlayerData(@NotNull UUID initialId) {
        this.initialId = initialId;
    }

    /**
     * @return the UUID the player logged in to the proxy with
     */
    @NotNull
    public UUID getInitialId() {
        return initialId;
    }

    /**
     * @return the UUID of the chosen profile, or null if none was chosen
     */
    @Nullable
    public UUID getFakeId() {
        return fakeId;
    }

    public void setFakeId(@Nullable UUID fakeId) {
        this.fakeId = fakeId;
    }

    @Nullable
    public CurrentRequest getCurrentRequest() {
        return currentRequest;
    }

    public void setCurrentRequest(@Nullable CurrentRequest currentRequest) {
        this.currentRequest = currentRequest;
    }

    public boolean hasChosenProfile() {
        return fakeId != null;
    }

    public boolean hasCurrentRequest(@NotNull Class<? extends ProxyRequest> requestClass) {
        return currentRequest != null && requestClass.isInstance(currentRequest.getRequest());
    }

    /**
     * A chose request with a delay is pending: the player is on a target server and goes back to
     * the original server after the delay.
     */
    public boolean isOnTemporaryServer() {
        return hasCurrentRequest(PlayerChoseProfileRequest.class)
                && ((PlayerChoseProfileRequest) currentRequest.getRequest()).getTemporaryServerDelay() != null;
    }

    @NotNull
    public JsonObject toJson() {
        final JsonObject object = new JsonObject();
        object.addProperty("InitialId", initialId.toString());
        if (fakeId != null) object.addProperty("FakeId", fakeId.toString());
        if (currentRequest != null) {
            final JsonObject request = new JsonObject();
            request.add("Request", currentRequest.getRequest().toJson());
            request.addProperty("OriginalServer", currentRequest.getOriginalServer());
            object.add("CurrentRequest", request);
        }
        return object;
    }

    @NotNull
    public static ProxiedPlayerData fromJson(@NotNull JsonObject object) {
        final ProxiedPlayerData data = new ProxiedPlayerData(UUID.fromString(object.get("InitialId").getAsString()));
        if (object.has("FakeId")) data.fakeId = UUID.fromString(object.get("FakeId").getAsString());
        if (object.has("CurrentRequest")) {
            final JsonObject request = object.getAsJsonObject("CurrentRequest");
            data.currentRequest = new CurrentRequest(ProxyRequest.fromJson(request.getAsJsonObject("Request")), request.get("OriginalServer").getAsString());
        }
        return data;
    }
}
