/*
 * Carries a player's profile choice from a backend server to the proxy: the profile id, the
 * servers to try in order, an optional delay before going back, and optional permissions.
 * ProxyRequest.toJson writes Kind and PlayerId, then calls write here to add the other fields.
 * ProxyRequest.fromJson matches KIND, parses the player id and passes it to read. The two nullable
 * fields are written only when set and read back as null when absent, so a round trip keeps null
 * apart from an empty list or a zero delay.
 */
package fr.talvovel.mmoprofiles.shared.request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the proxy which profile the player chose and where to send the player with it.
 */
public class PlayerChoseProfileRequest extends ProxyRequest {
    /**
     * Used as a case label in ProxyRequest.fromJson, so it must stay a compile-time constant, and
     * sender and reader must agree on its value.
     */
    static final String KIND = "ChoseProfile";

    private final UUID profileId;
    /**
     * Order matters: MMOProfiles connects the player to the first name in this list that the proxy
     * knows.
     */
    private final List<String> targetServers;
    /**
     * ProxiedPlayerData.isOnTemporaryServer tests only this field for null to decide whether the
     * player is on a temporary server.
     */
    @Nullable
    private final Long temporaryServerDelay;
    @Nullable
    private final List<String> sharedPermissions;

    /**
     * @param temporaryServerDelay ticks after which the player goes back to the server the request
     *                             came from, or null to stay on the target server
     * @param sharedPermissions    permissions to give the player on the target server, or null when
     *                             permissions are not synchronized
     */
    public PlayerChoseProfileRequest(@NotNull UUID playerId, @NotNull UUID profileId, @NotNull List<String> targetServers, @Nullable Long temporaryServerDelay, @Nullable List<String> sharedPermissions) {
        super(playerId);
        this.profileId = profileId;
        // Stored as given, so getTargetServers returns the same list instance the caller passed
        // in.
        this.targetServers = targetServers;
        this.temporaryServerDelay = temporaryServerDelay;
        this.sharedPermissions = sharedPermissions;
    }

    @NotNull
    public UUID getProfileId() {
        return profileId;
    }

    @NotNull
    public List<String> getTargetServers() {
        return targetServers;
    }

    @Nullable
    public Long getTemporaryServerDelay() {
        return temporaryServerDelay;
    }

    @Nullable
    public List<String> getSharedPermissions() {
        return sharedPermissions;
    }

    @NotNull
    @Override
    protected String getKind() {
        return KIND;
    }

    @Override
    protected void write(@NotNull JsonObject object) {
        object.addProperty("ProfileId", profileId.toString());
        object.add("TargetServers", toArray(targetServers));
        // Only null is left out; a delay of 0 is still written and read back as 0.
        if (temporaryServerDelay != null) object.addProperty("TemporaryServerDelay", temporaryServerDelay);
        // An empty list is written as [] and read back as an empty list, not as null.
        if (sharedPermissions != null) object.add("SharedPermissions", toArray(sharedPermissions));
    }

    @NotNull
    static PlayerChoseProfileRequest read(@NotNull UUID playerId, @NotNull JsonObject object) {
        return new PlayerChoseProfileRequest(playerId,
                UUID.fromString(object.get("ProfileId").getAsString()),
                toList(object.getAsJsonArray("TargetServers")),
                object.has("TemporaryServerDelay") ? object.get("TemporaryServerDelay").getAsLong() : null,
                object.has("SharedPermissions") ? toList(object.getAsJsonArray("SharedPermissions")) : null);
    }

    private static JsonArray toArray(List<String> list) {
        final JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    /**
     * Each element goes through getAsString, so an element that is an array or object makes this
     * throw.
     */
    private static List<String> toList(JsonArray array) {
        final List<String> list = new ArrayList<>();
        for (JsonElement element : array)
            list.add(element.getAsString());
        return list;
    }
}
