package fr.talvovel.mmoprofiles.bukkit.profile.data;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.utils.ProfileUtils;
import fr.talvovel.profiles.data.LocationMap;
import fr.talvovel.profiles.util.WrappedLocation;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.gson.JsonObject;
import io.lumine.mythic.lib.util.Jsonable;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each server gets assigned an identifier so that the last location
 * of profiles is saved separately for every server.
 */
public class LocationMapImpl implements LocationMap, Jsonable {
    /**
     * Keyed by the configured server identifier. Changing that identifier leaves earlier locations
     * of this server unreachable.
     */
    private final Map<String, WrappedLocation> map = new HashMap<>();

    public LocationMapImpl() {
    }

    public LocationMapImpl(@NotNull JsonObject object) {
        Validate.notNull(object, "JSON cannot be null");

        // Entries that deserialize to null or have no world name are dropped without error.
        for (String key : object.keySet()) {
            WrappedLocation loc = MythicLib.plugin.getGson().fromJson(object.getAsJsonObject(key), WrappedLocation.class);
            if (loc != null && loc.getWorldName() != null)
                map.put(key, loc);
        }
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * @return Current server location, or null if there is none
     * set. This is the server that the player is playing
     * on.
     */
    @Override
    @Nullable
    public Location getCurrent() {
        WrappedLocation wrapped = getCurrentWrapped();
        return wrapped == null ? null : ProfileUtils.toBukkit(wrapped);
    }

    @Override
    @Nullable
    public WrappedLocation getCurrentWrapped() {
        // Null when this server has no entry.
        return map.get(getIdentifier());
    }

    @Override
    public boolean hasCurrent() {
        return map.containsKey(getIdentifier());
    }

    @Override
    public void setCurrent(@NotNull Location location) {
        Validate.notNull(location, "Location cannot be null");
        Validate.notNull(location.getWorld(), "Location world cannot be null");
        // Overwrites only this server's entry. Entries of other servers stay.
        map.put(getIdentifier(), ProfileUtils.wrap(location));
    }

    @Override
    @NotNull
    public String getIdentifier() {
        return MMOProfiles.plugin.configManager.serverIdentifier;
    }

    /**
     * Sets or clears the location of this server in the given map,
     * or in a new map if none is given.
     */
    public static LocationMapImpl from(@Nullable LocationMapImpl oldMap, @Nullable Location location) {
        // The given map is changed in place and returned, not copied. A null location removes this
        // server's entry.
        LocationMapImpl newMap = oldMap == null ? new LocationMapImpl() : oldMap;

        if (location == null)
            newMap.map.remove(MMOProfiles.plugin.configManager.serverIdentifier);
        else
            newMap.map.put(MMOProfiles.plugin.configManager.serverIdentifier, ProfileUtils.wrap(location));
        return newMap;
    }

    @Override
    @NotNull
    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        map.forEach((key, value) -> object.add(key, MythicLib.plugin.getGson().toJsonTree(value)));
        return object;
    }

    @Override
    public String toString() {
        return "LocationMapImpl{map=" + map + '}';
    }
}
