/*
 * Captures a player's state (vitals, movement, experience, locations, inventories, potion effects,
 * balance, attributes, play time and game mode) as a profile, restores it onto a live player, and
 * round-trips it through JSON. A profile comes from one of four constructors: raw values, a
 * capture from a live Player that carries over the previous profile's identity and location maps,
 * defaults for a new profile, or a JsonObject written by toJson. Restoring takes two calls in
 * order: applyToPlayer sets the stored data, filtered by the configured synced data set, then
 * validateApplication teleports, sets flying and invulnerability, and casts the configured
 * scripts. The fields are final, but the location maps, inventory wrappers and potion list they
 * hold can be changed in place.
 */
package fr.talvovel.mmoprofiles.bukkit.profile;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.profile.data.LocationMapImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.data.PlayerDataType;
import fr.talvovel.mmoprofiles.bukkit.profile.data.ProfileAttributableImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.data.inventory.EnderChestWrapper;
import fr.talvovel.mmoprofiles.bukkit.profile.data.inventory.InventoryWrapper;
import fr.talvovel.mmoprofiles.bukkit.profile.placeholder.PlaceholderCacheImpl;
import fr.talvovel.mmoprofiles.bukkit.proxy.ProxyBasedProfiles;
import fr.talvovel.mmoprofiles.bukkit.utils.ProfileUtils;
import fr.talvovel.profiles.PlayerProfile;
import fr.talvovel.profiles.exception.InvalidLocationException;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.gson.JsonArray;
import io.lumine.mythic.lib.gson.JsonElement;
import io.lumine.mythic.lib.gson.JsonObject;
import io.lumine.mythic.lib.util.Jsonable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Profiles are identified by their UUID alone. The placeholder cache starts empty for every
 * instance and is never serialized.
 */
public class PlayerProfileImpl implements Jsonable, PlayerProfile<ProfileListImpl> {

    /**
     * Unique ID
     */
    private final UUID uuid;
    /**
     * Name of this profile
     */
    private final String name;
    /**
     * Respawn location of this profile
     */
    private final LocationMapImpl respawnLocation;
    /**
     * Location where this player is logging out
     */
    private final LocationMapImpl location;
    /**
     * Location where this has last time teleported
     */
    private final LocationMapImpl teleportLocation;
    /**
     * Location where the compass is pointing
     */
    private final LocationMapImpl compassTarget;
    /**
     * Last cached player potion effects
     */
    private final List<PotionEffect> potionEffects;
    /**
     * Last cached player inventory
     */
    private final InventoryWrapper inventory;
    /**
     * Last cached player ender chest
     */
    private final EnderChestWrapper enderChest;
    /**
     * Current attributes of this profile
     */
    private final ProfileAttributableImpl attributes;
    /**
     * Cache of all matching placeholders
     */
    private final PlaceholderCacheImpl placeholderCache = new PlaceholderCacheImpl();
    /**
     * Registered game mode at the time of saving
     */
    private final GameMode gameMode;
    /**
     * Player health
     */
    private final double health, balance, healthScale;
    /**
     * Player food level
     */
    private final int foodLevel, level, airLevel;
    /**
     * Player saturation
     */
    private final float exp, saturation, walkSpeed, flySpeed;
    /**
     * Boolean values
     */
    private final boolean allowFlight, flying, invulnerable, healthScaled;
    /**
     * Stamp of the last time Unix Milliseconds timestamp the player logged off
     */
    private final long lastTimePlayed, timePlayed;

    /**
     * Stores every argument as given, with no copying or validation. The capture and default
     * constructors both delegate here.
     */
    public PlayerProfileImpl(UUID uuid, String name, double health, double healthScale, int foodLevel, float saturation, float walkSpeed, float flySpeed, boolean allowFlight, boolean flying, boolean invulnerable, boolean healthScaled, float exp, int level, int airLevel, LocationMapImpl location, LocationMapImpl teleportLocation, LocationMapImpl respawnLocation, LocationMapImpl compassTarget, InventoryWrapper inventory, EnderChestWrapper enderChest, List<PotionEffect> potionEffects, double balance, long lastTimePlayed, long timePlayed, GameMode gameMode, ProfileAttributableImpl attributes) {
        this.uuid = uuid;
        this.name = name;

        this.health = health;
        this.healthScale = healthScale;
        this.foodLevel = foodLevel;
        this.saturation = saturation;
        this.walkSpeed = walkSpeed;
        this.flySpeed = flySpeed;

        this.allowFlight = allowFlight;
        this.flying = flying;
        this.invulnerable = invulnerable;
        this.healthScaled = healthScaled;

        this.exp = exp;
        this.level = level;
        this.airLevel = airLevel;
        
        this.location = location;
        this.teleportLocation = teleportLocation;
        this.respawnLocation = respawnLocation;
        this.compassTarget = compassTarget;

        this.inventory = inventory;
        this.enderChest = enderChest;
        this.potionEffects = potionEffects;

        this.balance = balance;

        this.lastTimePlayed = lastTimePlayed;
        this.timePlayed = timePlayed;

        this.gameMode = gameMode;

        this.attributes = attributes;
    }

    /**
     * Note: respawnLocation may be null
     */
    public PlayerProfileImpl(@Nullable PlayerProfileImpl currentProfile, @NotNull Player player) {
        // Keeps the previous profile's UUID and name, so a new snapshot stands for the same
        // profile; on a first capture the player's UUID and the configured default name are used.
        // Each location map is built from the previous map plus the player's current position. The
        // teleport map is reused as the same object rather than rebuilt, so updates made through
        // setLastTeleportLocation carry forward. Play time adds the time since the last stamp:
        // with timePlayed 60000 and lastTimePlayed 5000 ms ago, the result is 65000. Balance is 0
        // when no economy is hooked.
        this(
                currentProfile == null ? player.getUniqueId() : currentProfile.getUniqueId(),
                currentProfile == null ? MMOProfiles.plugin.configManager.defaultMainProfileName : currentProfile.getName(),

                player.getHealth(),
                player.getHealthScale(),
                player.getFoodLevel(),
                player.getSaturation(),
                player.getWalkSpeed(),
                player.getFlySpeed(),

                player.getAllowFlight(),
                player.isFlying(),
                player.isInvulnerable(),
                player.isHealthScaled(),

                player.getExp(),
                player.getLevel(),

                player.getRemainingAir(),
                LocationMapImpl.from(currentProfile == null ? null : currentProfile.location, player.getLocation()),
                currentProfile == null ? new LocationMapImpl() : currentProfile.teleportLocation,
                LocationMapImpl.from(currentProfile == null ? null : currentProfile.respawnLocation, ProfileUtils.fixSpawnLocation(player.getBedSpawnLocation())),
                LocationMapImpl.from(currentProfile == null ? null : currentProfile.compassTarget, player.getCompassTarget()),
                new InventoryWrapper(player),
                new EnderChestWrapper(player),
                new ArrayList<>(player.getActivePotionEffects()),

                MMOProfiles.plugin.hasEconomy() ? MMOProfiles.plugin.vaultSupport.economy.getBalance(player) : 0,

                System.currentTimeMillis(),
                currentProfile == null ? 0 : currentProfile.getTimePlayed() + (System.currentTimeMillis() - currentProfile.getLastTimePlayed()),
                player.getGameMode(),

                new ProfileAttributableImpl(player)
        );
    }

    /**
     * Initiates the profile with default values
     */
    public PlayerProfileImpl(@NotNull Location location, @NotNull String name) {
        // Health 20, health scale 20, food 20, saturation 20, walk speed 0.2, fly speed 0.1 and
        // air 300 are used as defaults. The UUID is random, and only the logout map gets a
        // position. timePlayed is 0, which makes validateApplication cast the profile-create
        // script on first use.
        this(
                UUID.randomUUID(),
                name,

                // Default values
                20,
                20,
                20,
                20f,
                .2f,
                .1f,

                false,
                false,
                false,
                false,

                0f,
                0,
                300,

                LocationMapImpl.from(null, location),
                new LocationMapImpl(),
                new LocationMapImpl(),
                new LocationMapImpl(),

                new InventoryWrapper(),
                new EnderChestWrapper(),
                new ArrayList<>(),
                0,
                System.currentTimeMillis(),
                0,
                Bukkit.getServer().getDefaultGameMode(),

                new ProfileAttributableImpl()
        );
    }

    /**
     * Reads the keys written by toJson; the UUID is not one of them and comes from the caller.
     * Name, the vitals, Balance, Exp, Level, AirLevel, GameMode, the two timestamps, Inventory and
     * EnderChest are required: a missing key gives null from get and the next call throws
     * NullPointerException. An unknown GameMode name makes valueOf throw IllegalArgumentException.
     * Attributes, the four location maps and PotionEffects are optional and default to empty.
     */
    public PlayerProfileImpl(UUID uuid, JsonObject object) {
        this.attributes = object.has("Attributes") ? new ProfileAttributableImpl(object.get("Attributes").getAsJsonObject()) : new ProfileAttributableImpl();

        this.uuid = uuid;
        this.name = object.get("Name").getAsString();
        this.health = object.get("Health").getAsDouble();
        this.healthScale = object.get("HealthScale").getAsDouble();
        this.foodLevel = object.get("FoodLevel").getAsInt();
        this.saturation = object.get("Saturation").getAsFloat();
        this.walkSpeed = object.get("WalkSpeed").getAsFloat();
        this.flySpeed = object.get("FlySpeed").getAsFloat();
        this.allowFlight = object.get("AllowFlight").getAsBoolean();
        this.invulnerable = object.get("Invulnerable").getAsBoolean();
        this.healthScaled = object.get("HealthScaled").getAsBoolean();
        this.flying = object.get("Flying").getAsBoolean();

        this.balance = object.get("Balance").getAsDouble();
        this.exp = object.get("Exp").getAsFloat();
        this.level = object.get("Level").getAsInt();
        this.airLevel = object.get("AirLevel").getAsInt();

        this.gameMode = GameMode.valueOf(object.get("GameMode").getAsString());

        this.lastTimePlayed = object.get("LastTimePlayed").getAsLong();
        this.timePlayed = object.get("TimePlayed").getAsLong();

        this.location = object.has("Location") ? new LocationMapImpl(object.getAsJsonObject("Location")) : new LocationMapImpl();
        this.teleportLocation = object.has("LastTeleport") ? new LocationMapImpl(object.getAsJsonObject("LastTeleport")) : new LocationMapImpl();
        this.respawnLocation = object.has("RespawnLocation") ? new LocationMapImpl(object.getAsJsonObject("RespawnLocation")) : new LocationMapImpl();
        this.compassTarget = object.has("CompassTarget") ? new LocationMapImpl(object.getAsJsonObject("CompassTarget")) : new LocationMapImpl();

        // Effects are decoded with the same MythicLib Gson instance that toJson encodes them with,
        // so both directions use one format.
        this.potionEffects = new ArrayList<>();
        if (object.has("PotionEffects"))
            for (JsonElement element : object.get("PotionEffects").getAsJsonArray())
                potionEffects.add(MythicLib.plugin.getGson().fromJson(element, PotionEffect.class));

        // The inventories are stored as the Base64 strings produced by serializeBase64.
        this.inventory = new InventoryWrapper(object.get("Inventory").getAsString());
        this.enderChest = new EnderChestWrapper(object.get("EnderChest").getAsString());
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public float getExperience() {
        return exp;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getAirLevel() {
        return airLevel;
    }

    @Override
    public LocationMapImpl getLocationMap() {
        return location;
    }

    @Override
    @Nullable
    public Location getLocation() {
        // Uses the same fallback chain as findLastLocation.
        return findLastLocation();
    }

    @Override
    @NotNull
    public LocationMapImpl getTeleportLocationMap() {
        return teleportLocation;
    }

    @Override
    @NotNull
    public Location findLastLocation() {

        // Tries the logout location first, then the last teleport, then the configured new-profile
        // spawn point. A null result or an invalid location falls through to the next step. Only
        // an invalid teleport location is logged, at SEVERE; an invalid logout location is ignored
        // silently.
        try {
            final Location found = location.getCurrent();
            if (found != null)
                return found;
        } catch (InvalidLocationException ignored) {
        }

        try {
            final Location found = teleportLocation.getCurrent();
            if (found != null)
                return found;
        } catch (InvalidLocationException exception) {
            MMOProfiles.plugin.getLogger().log(Level.SEVERE, "Profile " + uuid + " has tried logging into a non existing world: " + exception.getMessage());
        }

        return MMOProfiles.plugin.configManager.newProfileSpawnPoint;
    }

    /**
     * Changes the shared map in place. No new profile is needed, because the capture constructor
     * passes this same map into the next snapshot.
     */
    public void setLastTeleportLocation(@NotNull Location location) {
        teleportLocation.setCurrent(location);
    }

    @Override
    @NotNull
    public LocationMapImpl getRespawnLocationMap() {
        return respawnLocation;
    }

    @Override
    @Nullable
    public Location getRespawnLocation() {
        // Unlike findLastLocation, this does not catch InvalidLocationException, so the exception
        // reaches the caller.
        return respawnLocation.getCurrent();
    }

    @Override
    @NotNull
    public LocationMapImpl getCompassTargetMap() {
        return compassTarget;
    }

    @Override
    @Nullable
    public Location getCompassTarget() {
        return compassTarget.getCurrent();
    }

    @Override
    public ItemStack[] getInventory() {
        return inventory.asArray();
    }

    @Override
    @NotNull
    public ItemStack[] getEnderChest() {
        return enderChest.asArray();
    }

    @Override
    public List<PotionEffect> getPotionEffects() {
        // Returns the live list, so changes to it show up in what toJson writes and in what
        // applyToPlayer adds.
        return potionEffects;
    }

    @Override
    @NotNull
    public ProfileAttributableImpl getAttributes() {
        return attributes;
    }

    @Override
    public double getBalance() {
        return balance;
    }

    @Override
    public long getLastTimePlayed() {
        return lastTimePlayed;
    }

    @Override
    public long getTimePlayed() {
        return timePlayed;
    }

    @Override
    @NotNull
    public GameMode getGameMode() {
        return gameMode;
    }

    public InventoryWrapper getInventoryWrapper() {
        return inventory;
    }

    @Override
    public PlaceholderCacheImpl getPlaceholderCache() {
        return placeholderCache;
    }

    @Override
    public void applyToPlayer(ProfileListImpl playerData) {
        // Each category is applied only when it appears in the configured synced set. Attributes
        // go first so that the max-health attribute read by the health clamp already matches the
        // profile.
        final Player player = playerData.getPlayer();

        final Set<PlayerDataType> synced = MMOProfiles.plugin.configManager.syncedDataMap;
        if (synced.contains(PlayerDataType.ATTRIBUTES))
            attributes.apply(player);

        if (synced.contains(PlayerDataType.HEALTH))
            player.setHealth(Math.max(0.001, Math.min(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(), health)));

        if (synced.contains(PlayerDataType.HEALTH_SCALE)) {
            // setHealthScale also turns scaling on, so the flag is set after it.
            player.setHealthScale(healthScale);
            player.setHealthScaled(healthScaled);
        }

        if (synced.contains(PlayerDataType.FOOD_LEVEL))
            player.setFoodLevel(foodLevel);
        if (synced.contains(PlayerDataType.SATURATION))
            player.setSaturation(saturation);
        if (synced.contains(PlayerDataType.WALK_SPEED))
            player.setWalkSpeed(walkSpeed);
        if (synced.contains(PlayerDataType.FLY_SPEED))
            player.setFlySpeed(flySpeed);

        if (synced.contains(PlayerDataType.ALLOW_FLIGHT))
            player.setAllowFlight(allowFlight);

        if (synced.contains(PlayerDataType.EXP))
            player.setExp(exp);
        if (synced.contains(PlayerDataType.LEVEL))
            player.setLevel(level);
        if (synced.contains(PlayerDataType.AIR_LEVEL))
            player.setRemainingAir(Math.min(player.getMaximumAir(), Math.max(0, airLevel)));

        if (synced.contains(PlayerDataType.GAME_MODE))
            player.setGameMode(gameMode);

        if (synced.contains(PlayerDataType.RESPAWN_LOCATION))
            try {
                // A null stored respawn point is passed straight through. An invalid one clears
                // the bed spawn.
                player.setBedSpawnLocation(respawnLocation.getCurrent());
            } catch (InvalidLocationException exception) {
                player.setBedSpawnLocation(null);
            }

        if (synced.contains(PlayerDataType.COMPASS_TARGET))
            try {
                // A null target falls back to the current world's spawn. An invalid one is handed
                // to ProfileUtils.resetCompassTarget.
                player.setCompassTarget(Objects.requireNonNullElse(compassTarget.getCurrent(), player.getWorld().getSpawnLocation()));
            } catch (InvalidLocationException exception) {
                ProfileUtils.resetCompassTarget(player);
            }

        if (synced.contains(PlayerDataType.POTION_EFFECTS)) {
            // getActivePotionEffects() returns a copy, so effects are removed one by one
            for (PotionEffect activeEffect : player.getActivePotionEffects())
                player.removePotionEffect(activeEffect.getType());

            // Apply potion effects from profile
            for (PotionEffect potionEffect : potionEffects)
                player.addPotionEffect(potionEffect);
        }

        if (synced.contains(PlayerDataType.INVENTORY))
            inventory.apply(player);
        if (synced.contains(PlayerDataType.ENDER_CHEST))
            enderChest.apply(player);

        // Runs after the synced game mode is applied, so a configured forced mode always wins over
        // the stored one.
        if (MMOProfiles.plugin.configManager.forcedGameMode != null)
            player.setGameMode(MMOProfiles.plugin.configManager.forcedGameMode);

        // Synchronize permissions
        if (MMOProfiles.plugin.configManager.arePermissionsSynchronized() && playerData.hasProfilePending())
            ProxyBasedProfiles.getInstance().synchronizePermissions(playerData);

        // Balance is only touched when an economy is hooked. With BALANCE synced, the stored value
        // is applied. Otherwise, under proxy-based profiles, the shared balance is applied. If
        // neither holds, the balance is left as it is.
        if (MMOProfiles.plugin.hasEconomy()) {
            if (synced.contains(PlayerDataType.BALANCE))
                playerData.applyBalance(balance);
            else if (MMOProfiles.plugin.configManager.proxyBasedProfiles)
                playerData.applySharedBalance();
        }
    }

    @Override
    public void validateApplication(ProfileListImpl playerData) {

        // Started playing
        playerData.setStartedPlaying();

        // Second phase of restoring, meant to follow applyToPlayer. It marks the profile list as
        // playing before any teleport or script runs.
        final Player player = playerData.getPlayer();
        final Set<PlayerDataType> synced = MMOProfiles.plugin.configManager.syncedDataMap;

        if (synced.contains(PlayerDataType.LOCATION)) {

            // Teleport player to its last location
            playerData.setSaveLastLocation(false);
            // Saving the last location is switched off only around this teleport and switched back
            // on right after it.
            player.teleport(findLastLocation());
            playerData.setSaveLastLocation(true);
        }

        // Flying is switched on only when the player may fly, because Bukkit's setFlying(true)
        // throws IllegalArgumentException without allow-flight. Switching it off is always
        // allowed.
        if (synced.contains(PlayerDataType.FLYING))
            if (!flying || player.getAllowFlight())
                player.setFlying(flying);

        // The configured forced invulnerability is applied afterwards, so it overrides this stored
        // value.
        if (synced.contains(PlayerDataType.INVULNERABLE))
            player.setInvulnerable(invulnerable);

        // Force invulnerability takes precedence
        if (MMOProfiles.plugin.configManager.forcedInvulnerability != null)
            player.setInvulnerable(MMOProfiles.plugin.configManager.forcedInvulnerability);

        // First time joining? Let's cast something cool!
        if (timePlayed == 0)
            ProfileUtils.castScript(playerData.getMMOPlayerData(), MMOProfiles.plugin.configManager.profileCreateScript);

        // If there is one, cast the profile select script!
        ProfileUtils.castScript(playerData.getMMOPlayerData(), MMOProfiles.plugin.configManager.profileSelectScript);
    }

    /**
     * Matches equals: only the UUID counts, so two snapshots of one profile hash and compare as
     * equal whatever their other values.
     */
    @Override
    public int hashCode() {
        return Objects.hash(uuid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayerProfileImpl that = (PlayerProfileImpl) o;
        return Objects.equals(uuid, that.uuid);
    }

    /**
     * The UUID is not written; the loader supplies it to the JSON constructor. LastTimePlayed is
     * stamped with the moment of serialization rather than the stored field.
     */
    public JsonObject toJson() {
        final JsonObject mainObject = new JsonObject();
        mainObject.add("Attributes", attributes.toJson());

        mainObject.addProperty("Name", name);
        mainObject.addProperty("Health", health);
        mainObject.addProperty("HealthScale", healthScale);
        mainObject.addProperty("FoodLevel", foodLevel);
        mainObject.addProperty("Saturation", saturation);
        mainObject.addProperty("WalkSpeed", walkSpeed);
        mainObject.addProperty("FlySpeed", flySpeed);
        mainObject.addProperty("AllowFlight", allowFlight);
        mainObject.addProperty("Flying", flying);
        mainObject.addProperty("Invulnerable", invulnerable);
        mainObject.addProperty("HealthScaled", healthScaled);
        mainObject.addProperty("Exp", exp);
        mainObject.addProperty("Level", level);
        mainObject.addProperty("GameMode", gameMode.toString());
        mainObject.addProperty("Balance", balance);
        mainObject.addProperty("AirLevel", airLevel);
        mainObject.addProperty("LastTimePlayed", System.currentTimeMillis());
        mainObject.addProperty("TimePlayed", timePlayed);

        // The logout location is always written. The other three maps are written only when
        // non-empty, and the JSON constructor turns their absence back into empty maps.
        mainObject.add("Location", location.toJson());
        if (!teleportLocation.isEmpty())
            mainObject.add("LastTeleport", teleportLocation.toJson());
        if (!respawnLocation.isEmpty())
            mainObject.add("RespawnLocation", respawnLocation.toJson());
        if (!compassTarget.isEmpty())
            mainObject.add("CompassTarget", compassTarget.toJson());

        final JsonArray potionEffectsArray = new JsonArray();
        for (PotionEffect eff : potionEffects)
            potionEffectsArray.add(MythicLib.plugin.getGson().toJsonTree(eff));
        // The array is always written, empty when there are no effects.
        mainObject.add("PotionEffects", potionEffectsArray);

        mainObject.addProperty("Inventory", inventory.serializeBase64());
        mainObject.addProperty("EnderChest", enderChest.serializeBase64());

        return mainObject;
    }
}
