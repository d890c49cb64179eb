package fr.talvovel.mmoprofiles.bukkit.utils;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.shared.request.ProxyRequest;
import fr.talvovel.profiles.exception.InvalidLocationException;
import fr.talvovel.profiles.util.WrappedLocation;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.api.player.MMOPlayerData;
import io.lumine.mythic.lib.gson.JsonObject;
import io.lumine.mythic.lib.skill.Skill;
import io.lumine.mythic.lib.skill.SkillMetadata;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfileUtils {

    @Deprecated
    public static Set<String> readProfilePermissions(@NotNull Player player) {
        // Always returns a new empty set, whatever the player.
        return new HashSet<>();
    }

    /**
     * Looks for a bed or respawn anchor next to the given location.
     *
     * @param location The initial player location
     * @return The fixed location. If the player was on a bed the bed location, otherwise the location unchanged
     */
    @Deprecated
    public static @Nullable Location fixSpawnLocation(@Nullable Location location) {
        if (location == null) return null;

        // Faces are checked in BlockFace order and the first match wins. SELF has a zero
        // direction, so the block at the location itself is checked too.
        for (BlockFace face : BlockFace.values()) {
            final Block neighbour = location.clone().add(face.getDirection()).getBlock();
            // Matching by name suffix covers every bed colour.
            if (neighbour.getType().name().endsWith("BED") || neighbour.getType().name().equals("RESPAWN_ANCHOR"))
                return neighbour.getLocation();
        }

        return location;
    }

    /**
     * Mutates and returns the given map. The entry is keyed by this server's identifier, so other
     * servers' locations stay untouched. A null location removes this server's entry.
     */
    public static @NotNull Map<String, Location> readServerLocations(@NotNull Map<String, Location> map, @Nullable Location location) {
        if (location == null) map.remove(MMOProfiles.plugin.configManager.serverIdentifier);
        else map.put(MMOProfiles.plugin.configManager.serverIdentifier, location);
        return map;
    }

    public static @Nullable Location findServerLocation(@NotNull Map<String, Location> map) {
        return map.get(MMOProfiles.plugin.configManager.serverIdentifier);
    }

    /**
     * Keys are server identifiers. loadLocationMap reads this shape back.
     */
    public static @NotNull JsonObject toJson(@NotNull Map<String, Location> map) {
        JsonObject json = new JsonObject();
        map.forEach((s, location) -> json.add(s, MythicLib.plugin.getGson().toJsonTree(location)));
        return json;
    }

    /**
     * Adds to the map, overwriting equal keys and leaving other entries.
     */
    public static void loadLocationMap(Map<String, Location> map, JsonObject json) {
        for (String key : json.keySet())
            map.put(key, MythicLib.plugin.getGson().fromJson(json.getAsJsonObject(key), Location.class));
    }

    /**
     * @param section Raw location input
     * @return The location read from the section
     */
    public static Location readLocation(@NotNull ConfigurationSection section) {
        // An unknown or unloaded world gives a Location with a null world. Missing numbers read as
        // 0.
        return new Location(Bukkit.getWorld(section.getString("world")),
                section.getDouble("x"),
                section.getDouble("y"),
                section.getDouble("z"),
                (float) section.getDouble("yaw"),
                (float) section.getDouble("pitch"));
    }

    /**
     * A null skill does nothing.
     */
    public static void castScript(@NotNull MMOPlayerData playerData, @Nullable Skill script) {
        if (script != null)
            script.cast(new SkillMetadata(script, playerData));
    }

    /**
     * Sends the request to the proxy through the player's connection, as the JSON text of the
     * request on the 'mmoprofiles:main' channel.
     */
    public static void sendRequest(@NotNull Player player, @NotNull ProxyRequest request) {
        player.sendPluginMessage(MMOProfiles.plugin, "mmoprofiles:main", request.toJson().toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @throws InvalidLocationException if this server has no world of that name
     */
    public static @NotNull Location toBukkit(@NotNull WrappedLocation wrapped) {
        final World world = wrapped.getWorldName() == null ? null : Bukkit.getWorld(wrapped.getWorldName());
        if (world == null)
            throw new InvalidLocationException("Could not find world '" + wrapped.getWorldName() + "'");
        return new Location(world, wrapped.getX(), wrapped.getY(), wrapped.getZ(), wrapped.getYaw(), wrapped.getPitch());
    }

    public static @NotNull WrappedLocation wrap(@NotNull Location location) {
        return new WrappedLocation(location.getWorld() == null ? null : location.getWorld().getName(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    /**
     * Points the compass at the spawn of the player's current world.
     */
    public static void resetCompassTarget(@NotNull Player player) {
        player.setCompassTarget(player.getWorld().getSpawnLocation());
    }
}
