/*
 * Holds one profile's saved player state as a snapshot: vitals, movement, flight, experience,
 * per-key location maps, inventory and ender chest, potion effects, balance, play time, game mode,
 * attributes and permissions. Instances come from the live player (the old-profile constructor),
 * from defaults at a location, or from JSON written by toJson, all ending in the main constructor
 * or the same field set. applyToPlayer pushes every data type enabled in the config's
 * syncedDataMap onto the player, and validateApplication must run afterwards to teleport, set
 * flying and invulnerability, mark the holder for saving and run the select script.
 */
package fr.talvovel.mmoprofiles.profile;

import fr.talvovel.mmoprofiles.MMOProfiles;
import fr.talvovel.mmoprofiles.profile.data.AttributeList;
import fr.talvovel.mmoprofiles.profile.data.inventory.EnderChestWrapper;
import fr.talvovel.mmoprofiles.profile.data.inventory.InventoryWrapper;
import fr.talvovel.mmoprofiles.utils.PlayerDataType;
import fr.talvovel.mmoprofiles.utils.ProfileUtils;
import fr.talvovel.profile.PlayerProfile;
import fr.talvovel.profile.util.Pair;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.gson.JsonArray;
import io.lumine.mythic.lib.gson.JsonElement;
import io.lumine.mythic.lib.gson.JsonObject;
import io.lumine.mythic.lib.util.Jsonable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saved state of one profile. Profiles are equal when their UUIDs match, so list lookups and
 * removal ignore every other field.
 */
public class PlayerProfileImpl implements Jsonable, PlayerProfile<ProfileListImpl> {
    /**
     * Identity of the profile; equals and hashCode use only this. toJson does not write it, so the
     * JSON constructor receives it from the caller, which takes it from the key under "Profiles".
     */
    private final UUID uuid;
    private final String name;
    /**
     * Stored as captured; applyToPlayer clamps health and air when applying but passes the other
     * values through unchanged.
     */
    private final double health, balance, healthScale;
    private final int foodLevel, level, airLevel;
    private final float exp, saturation, walkSpeed, flySpeed;
    private final boolean allowFlight, flying, invulnerable, healthScaled;
    /**
     * Each map is built by ProfileUtils.readServerLocations and read back through
     * ProfileUtils.findServerLocation; the deprecated single-location getters pick an arbitrary
     * value out of it.
     */
    private final Map<String, Location> location, respawnLocation, compassTarget;
    private final InventoryWrapper inventory;
    private final EnderChestWrapper enderChest;
    /**
     * Both are milliseconds from System.currentTimeMillis; timePlayed accumulates across
     * snapshots, while lastTimePlayed marks the moment the next interval is measured from.
     */
    private final long lastTimePlayed, timePlayed;
    /**
     * Filled only by the live snapshot through ProfileUtils.readProfilePermissions; toJson never
     * writes it and applyToPlayer never reads it, so hasPermission only sees permissions captured
     * in this process.
     */
    private final Set<String> permissions;

    private final GameMode gameMode;
    private final AttributeList attributes;
    private final List<PotionEffect> potionEffects;

    /**
     * Not a constructor argument and not serialized, so every instance, including a new snapshot
     * of an existing profile, starts with its own empty cache.
     */
    private final PlaceholderCacheImpl placeholderCache = new PlaceholderCacheImpl();

    /**
     * Stores every argument by reference without copying or checking, so the caller's maps, lists
     * and sets become this profile's state.
     */
    public PlayerProfileImpl(UUID uuid, String name, double health, double healthScale, int foodLevel, float saturation, float walkSpeed, float flySpeed, boolean allowFlight, boolean flying,
                             boolean invulnerable, boolean healthScaled, float exp, int level, int airLevel, Map<String, Location> location, Map<String, Location> respawnLocation,
                             Map<String, Location> compassTarget, InventoryWrapper inventory, EnderChestWrapper enderChest, List<PotionEffect> potionEffects, double balance, long lastTimePlayed, long timePlayed,
                             GameMode gameMode, AttributeList attributes, Set<String> permissions) {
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
        this.permissions = permissions;
    }

    /**
     * Snapshots the player's live state. With no old profile this is the first profile: it takes
     * the player's own UUID and the configured default profile name.
     */
    public PlayerProfileImpl(@Nullable PlayerProfileImpl old, @NotNull Player player) {
        // Play time adds the interval since the old profile's last save: an old timePlayed of
        // 60000 with lastTimePlayed 1000000 and a snapshot at 1030000 gives 90000. With no economy
        // hooked the balance is stored as 0.
        this(
                old == null ? player.getUniqueId() : old.getUniqueId(),
                old == null ? MMOProfiles.plugin.configManager.defaultMainProfileName : old.getName(),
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
                ProfileUtils.readServerLocations(old == null ? new HashMap<>() : old.location, player.getLocation()),
                ProfileUtils.readServerLocations(old == null ? new HashMap<>() : old.respawnLocation, ProfileUtils.fixSpawnLocation(player.getBedSpawnLocation())),
                ProfileUtils.readServerLocations(old == null ? new HashMap<>() : old.compassTarget, player.getCompassTarget()),
                new InventoryWrapper(player),
                new EnderChestWrapper(player),
                new ArrayList<>(player.getActivePotionEffects()),
                MMOProfiles.plugin.economy != null
                        ? MMOProfiles.plugin.economy.getBalance(player) :
                        0,
                System.currentTimeMillis(),
                old == null ? 0 : old.getTimePlayed() + (System.currentTimeMillis() - old.getLastTimePlayed()),
                player.getGameMode(),
                new AttributeList(player),
                ProfileUtils.readProfilePermissions(player));
    }

    /**
     * Fresh profile with a random UUID at the given location. Health, food, walk speed, fly speed
     * and air use the vanilla values 20, 20, 0.2, 0.1 and 300.
     */
    public PlayerProfileImpl(@NotNull Location location, @NotNull String name) {
        // Arguments follow the main constructor's order, so health scale and saturation are also
        // 20 here; respawn and compass maps stay empty, balance and play time start at 0, and the
        // game mode is the server default.
        this(UUID.randomUUID(),
                name,
                20,
                20,
                20,
                20,
                0.2f,
                0.1f,
                false,
                false,
                false,
                false,
                0,
                0,
                300,
                ProfileUtils.readServerLocations(new HashMap<>(), location),
                new HashMap<>(),
                new HashMap<>(),
                new InventoryWrapper(),
                new EnderChestWrapper(),
                new ArrayList<>(),
                0,
                System.currentTimeMillis(),
                0L,
                Bukkit.getServer().getDefaultGameMode(),
                new AttributeList(),
                new HashSet<>());
    }

    /**
     * Reads what toJson writes. Attributes, Location, RespawnLocation, CompassTarget and
     * PotionEffects may be absent. Any other missing key fails on null, and an unknown GameMode
     * name makes valueOf throw.
     */
    public PlayerProfileImpl(UUID uuid, JsonObject object) {
        // Read first and optional, so profiles saved without an Attributes object load with an
        // empty attribute list.
        this.attributes = object.has("Attributes") ? new AttributeList(object.get("Attributes").getAsJsonObject()) : new AttributeList();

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

        // Expects the enum constant name, which is what toJson writes through gameMode.toString.
        this.gameMode = GameMode.valueOf(object.get("GameMode").getAsString());

        // Holds the time of the last save, since toJson writes the current time under this key
        // instead of the field.
        this.lastTimePlayed = object.get("LastTimePlayed").getAsLong();
        this.timePlayed = object.get("TimePlayed").getAsLong();

        this.location = new HashMap<>();
        this.respawnLocation = new HashMap<>();
        this.compassTarget = new HashMap<>();
        // A missing key leaves its map empty; for Location that means getLocation has nothing to
        // return and its findAny().get() throws NoSuchElementException.
        if (object.has("Location"))
            ProfileUtils.loadLocationMap(this.location, object.getAsJsonObject("Location"));
        if (object.has("RespawnLocation"))
            ProfileUtils.loadLocationMap(this.respawnLocation, object.getAsJsonObject("RespawnLocation"));
        if (object.has("CompassTarget"))
            ProfileUtils.loadLocationMap(this.compassTarget, object.getAsJsonObject("CompassTarget"));

        this.potionEffects = new ArrayList<>();
        // Decoded with MythicLib's Gson, the same instance toJson uses to encode them, so each
        // element must be that Gson form of a PotionEffect.
        if (object.has("PotionEffects"))
            for (JsonElement element : object.get("PotionEffects").getAsJsonArray())
                this.potionEffects.add(MythicLib.plugin.getGson().fromJson(element, PotionEffect.class));

        // Both values are the Base64 strings that serializeBase64 produces in toJson, and unlike
        // the locations they are required keys.
        this.inventory = new InventoryWrapper(object.get("Inventory").getAsString());
        this.enderChest = new EnderChestWrapper(object.get("EnderChest").getAsString());

        // Permissions are not read from JSON, so a loaded profile starts with an empty set.
        this.permissions = new HashSet<>();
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
    public float getExp() {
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

    /**
     * Returns any one stored location; which one is unspecified when several are stored.
     */
    @Deprecated
    @Override
    public Location getLocation() {
        // Requires at least one stored location; an empty map makes get() throw
        // NoSuchElementException.
        return location.values().stream().findAny().get();
    }


    /**
     * Null when no respawn location was stored.
     */
    @Deprecated
    @Nullable
    @Override
    public Location getRespawnLocation() {
        return respawnLocation.isEmpty() ? null : respawnLocation.values().stream().findAny().get();
    }

    @Nullable
    public Location getCompassTarget() {
        // Same choice rule as the respawn location; applyToPlayer falls back to the world spawn
        // when the lookup gives null.
        return compassTarget.isEmpty() ? null : compassTarget.values().stream().findAny().get();
    }

    @Override
    public ItemStack[] getInventory() {
        return inventory.asArray();
    }

    @NotNull
    @Override
    public ItemStack[] getEnderChest() {
        return enderChest.asArray();
    }

    /**
     * Returns the live list, not a copy.
     */
    @Override
    public List<PotionEffect> getPotionEffects() {
        return potionEffects;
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

    @NotNull
    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public Map<Attribute, Pair<Double, AttributeModifier[]>> getAttributes() {
        return attributes.map();
    }

    public AttributeList getAttributeList() {
        return attributes;
    }

    @Override
    public Set<String> getPermissions() {
        // Returns the live set, so changes made through it show in hasPermission.
        return permissions;
    }
    
    
    public boolean hasPermission(String s) {
    	return permissions.contains(s);
    }
 
    public InventoryWrapper getInventoryWrapper() {
    	return inventory;
    }

    @Override
    public PlaceholderCacheImpl getPlaceholderCache() {
        return placeholderCache;
    }

    /**
     * Applies every data type enabled in the config. Location, flying and invulnerability wait for
     * validateApplication.
     */
    @Override
    public void applyToPlayer(ProfileListImpl data) {
        Player player = data.getPlayer();

        Map<PlayerDataType, Boolean> synced = MMOProfiles.plugin.configManager.syncedDataMap;
        // Each get result is unboxed, so the config map must hold an entry for every data type
        // checked here or a NullPointerException stops the application midway.
        if (synced.get(PlayerDataType.ATTRIBUTES))
            attributes.apply(player);

        if (synced.get(PlayerDataType.HEALTH)) {
            // Clamp the stored health between a tiny positive value and the max health attribute
            @SuppressWarnings("DEPRECATION")
            final double healthAttribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
            // A stored 30 with max health 20 gives 20, and a stored 0 gives 0.001, so applying a
            // profile never sets zero health.
            player.setHealth(Math.max(0.001, Math.min(healthAttribute, health)));
        }

        // Both scale settings are applied together under one data type, the flag before the value.
        if (synced.get(PlayerDataType.HEALTH_SCALE)) {
            player.setHealthScaled(healthScaled);
            player.setHealthScale(healthScale);
        }

        if (synced.get(PlayerDataType.FOOD_LEVEL))
            player.setFoodLevel(foodLevel);

        if (synced.get(PlayerDataType.SATURATION))
            player.setSaturation(saturation);

        if (synced.get(PlayerDataType.WALK_SPEED))
            player.setWalkSpeed(walkSpeed);

        if (synced.get(PlayerDataType.FLY_SPEED))
            player.setFlySpeed(flySpeed);

        if (synced.get(PlayerDataType.ALLOW_FLIGHT))
            player.setAllowFlight(allowFlight);

        if (synced.get(PlayerDataType.EXP))
            player.setExp(exp);

        if (synced.get(PlayerDataType.LEVEL))
            player.setLevel(level);

        // Stored air is clamped to the range 0 to the player's maximum: 400 with a maximum of 300
        // gives 300, and -5 gives 0.
        if (synced.get(PlayerDataType.AIR_LEVEL))
            player.setRemainingAir(Math.min(player.getMaximumAir(), Math.max(0, airLevel)));

        // A non-null forced game mode from the config wins over the stored one.
        if (synced.get(PlayerDataType.GAME_MODE))
            player.setGameMode(Objects.requireNonNullElse(MMOProfiles.plugin.configManager.forcedGameMode, gameMode));

        // A lower stored balance is withdrawn, since economies refuse a negative deposit
        if (MMOProfiles.plugin.economy != null && synced.get(PlayerDataType.BALANCE)) {
            // A stored 150 against a current 100 deposits 50; a stored 80 against 100 withdraws
            // 20; equal balances leave the account untouched.
            final double difference = balance - MMOProfiles.plugin.economy.getBalance(player);
            if (difference > 0) MMOProfiles.plugin.economy.depositPlayer(player, difference);
            else if (difference < 0) MMOProfiles.plugin.economy.withdrawPlayer(player, -difference);
        }

        // Sets whatever ProfileUtils.findServerLocation returns for the stored map, including for
        // an empty map.
        if (synced.get(PlayerDataType.RESPAWN_LOCATION))
            player.setBedSpawnLocation(ProfileUtils.findServerLocation(respawnLocation));

        if (synced.get(PlayerDataType.COMPASS_TARGET))
            player.setCompassTarget(Objects.requireNonNullElse(ProfileUtils.findServerLocation(compassTarget), player.getWorld().getSpawnLocation()));

        if (synced.get(PlayerDataType.POTION_EFFECTS)) {
            // Clears every active effect first so that only the stored effects remain.
            for (PotionEffect activeEffect : player.getActivePotionEffects())
                player.removePotionEffect(activeEffect.getType());
            // Adds the stored effects back in list order after the player's own effects were
            // removed.
            for (PotionEffect potionEffect : potionEffects)
                player.addPotionEffect(potionEffect);
        }

        // Inventory and ender chest are applied last, after every stat and effect.
        if (synced.get(PlayerDataType.INVENTORY))
            inventory.apply(player);

        if (synced.get(PlayerDataType.ENDER_CHEST))
            enderChest.apply(player);

    }

    /**
     * Runs as the completion step of ProfileSelectEvent, after applyToPlayer. allowFlight is
     * already applied by then; Bukkit rejects setFlying(true) without it.
     */
    @Override
    public void validateApplication(ProfileListImpl data) {
        Player player = data.getPlayer();

        Map<PlayerDataType, Boolean> synced = MMOProfiles.plugin.configManager.syncedDataMap;
        // Teleports to the stored location ProfileUtils.findServerLocation picks from the map.
        if (synced.get(PlayerDataType.LOCATION))
            player.teleport(ProfileUtils.findServerLocation(location));

        if (synced.get(PlayerDataType.FLYING))
            player.setFlying(flying);

        // Replaces the invulnerability set at login only when this type is synced.
        if (synced.get(PlayerDataType.INVULNERABLE))
            player.setInvulnerable(invulnerable);

        // Marks the holder for saving only once a profile has actually been applied.
        data.setShouldBeSaved(true);
        // The select script runs only after the holder is marked for saving, at the very end of
        // the selection sequence.
        ProfileUtils.castScript(data.getMMOPlayerData(), MMOProfiles.plugin.configManager.profileSelectScript);

    }

    @Override
    public int hashCode() {
        // Hashes only the UUID so hash-based collections agree with equals.
        return Objects.hash(uuid);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The exact class comparison means a subclass instance never equals a PlayerProfileImpl,
        // even with the same UUID.
        if (obj == null || getClass() != obj.getClass())
            return false;
        PlayerProfileImpl other = (PlayerProfileImpl) obj;
        return Objects.equals(uuid, other.uuid);
    }


    /**
     * Key names must match the JSON constructor. RespawnLocation and CompassTarget are written
     * only when non-empty, matching their optional reads.
     */
    public JsonObject toJson() {
        JsonObject object = new JsonObject();

        // Always written, although the JSON constructor tolerates its absence.
        object.add("Attributes", attributes.toJson());

        object.addProperty("Name", name);
        object.addProperty("Health", health);
        object.addProperty("HealthScale", healthScale);
        object.addProperty("FoodLevel", foodLevel);
        object.addProperty("Saturation", saturation);
        object.addProperty("WalkSpeed", walkSpeed);
        object.addProperty("FlySpeed", flySpeed);
        object.addProperty("AllowFlight", allowFlight);
        object.addProperty("Flying", flying);
        object.addProperty("Invulnerable", invulnerable);
        object.addProperty("HealthScaled", healthScaled);
        object.addProperty("Exp", exp);
        object.addProperty("Level", level);

        // Written as the constant name so GameMode.valueOf in the JSON constructor reads it back.
        object.addProperty("GameMode", gameMode.toString());

        object.addProperty("Balance", balance);

        object.addProperty("AirLevel", airLevel);

        // Records the save time rather than the stored field; the next snapshot counts play time
        // from this value.
        object.addProperty("LastTimePlayed", System.currentTimeMillis());
        object.addProperty("TimePlayed", timePlayed);

        // Written even when empty, so a reloaded profile always has the key, though an empty map
        // still leaves getLocation without a value.
        object.add("Location", ProfileUtils.toJson(location));
        if (!respawnLocation.isEmpty())
            object.add("RespawnLocation", ProfileUtils.toJson(respawnLocation));
        if (!compassTarget.isEmpty())
            object.add("CompassTarget", ProfileUtils.toJson(compassTarget));

        // An empty array is written when there are no effects, so the key is always present on
        // reload.
        JsonArray array = new JsonArray();
        for (PotionEffect effect : potionEffects)
            array.add(MythicLib.plugin.getGson().toJsonTree(effect));
        object.add("PotionEffects", array);

        // Items are stored as Base64 strings, which the wrapper constructors taking a String
        // decode on load.
        object.addProperty("Inventory", inventory.serializeBase64());
        object.addProperty("EnderChest", enderChest.serializeBase64());

        return object;
    }
}
