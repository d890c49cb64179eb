package fr.talvovel.mmoprofiles.shared.request;

import com.google.gson.JsonObject;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A request a backend server sends to the proxy on channel mmoprofiles:main, as JSON naming its kind.
 */
public abstract class ProxyRequest {
    private final UUID playerId;

    protected ProxyRequest(@NotNull UUID playerId) {
        this.playerId = playerId;
    }

    /**
     * @return the UUID the player logged in to the proxy with
     */
    @NotNull
    public UUID getPlayerId() {
        return playerId;
    }

    @NotNull
    protected abstract String getKind();

    protected void write(@NotNull JsonObject object) {
        // Nothing more by default
    }

    @NotNull
    public JsonObject toJson() {
        final JsonObject object = new JsonObject();
        object.addProperty("Kind", getKind());
        object.addProperty("PlayerId", playerId.toString());
        write(object);
        return object;
    }

    @NotNull
    public static ProxyRequest fromJson(@NotNull JsonObject object) {
        final UUID playerId = UUID.fromString(object.get("PlayerId").getAsString());
        switch (object.get("Kind").getAsString()) {
            case PlayerChoseProfileRequest.KIND:
                return PlayerChoseProfileRequest.read(playerId, object);
            case PlayerUnselectProfileRequest.KIND:
                return new PlayerUnselectProfileRequest(playerId);
            default:
                throw new IllegalArgumentException("Unknown proxy request kind " + object.get("Kind"));
        }
    }
}
