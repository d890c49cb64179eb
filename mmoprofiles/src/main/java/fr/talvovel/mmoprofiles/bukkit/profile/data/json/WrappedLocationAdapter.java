/*
 * Converts a WrappedLocation to and from a flat JSON object with World, X, Y, Z, Yaw and Pitch
 * keys. serialize writes all six keys, and deserialize reads the same keys back in the same order.
 */
package fr.talvovel.mmoprofiles.bukkit.profile.data.json;

import fr.talvovel.profiles.util.WrappedLocation;

import io.lumine.mythic.lib.gson.JsonDeserializationContext;
import io.lumine.mythic.lib.gson.JsonDeserializer;
import io.lumine.mythic.lib.gson.JsonElement;
import io.lumine.mythic.lib.gson.JsonObject;
import io.lumine.mythic.lib.gson.JsonSerializationContext;
import io.lumine.mythic.lib.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Stores a WrappedLocation as a JSON object. LocationMapImpl reads and writes it through
 * MythicLib's Gson, with toJsonTree and fromJson on JSON trees. A missing world reads as null,
 * which LocationMapImpl then drops.
 */
public class WrappedLocationAdapter implements JsonSerializer<WrappedLocation>, JsonDeserializer<WrappedLocation> {

    @Override
    public JsonElement serialize(WrappedLocation location, Type type, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // If the world name is null, Gson stores a JSON null, and deserialize reads that back as
        // null.
        object.addProperty("World", location.getWorldName());
        object.addProperty("X", location.getX());
        object.addProperty("Y", location.getY());
        object.addProperty("Z", location.getZ());
        object.addProperty("Yaw", location.getYaw());
        object.addProperty("Pitch", location.getPitch());
        return object;
    }

    @Override
    public WrappedLocation deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        // Throws IllegalStateException if the element is not a JSON object.
        JsonObject object = element.getAsJsonObject();
        JsonElement world = object.get("World");
        // Only World may be absent. A missing coordinate or angle key makes get return null, so
        // the getAs call throws NullPointerException.
        return new WrappedLocation(world == null || world.isJsonNull() ? null : world.getAsString(),
                object.get("X").getAsDouble(),
                object.get("Y").getAsDouble(),
                object.get("Z").getAsDouble(),
                object.get("Yaw").getAsFloat(),
                object.get("Pitch").getAsFloat());
    }
}
