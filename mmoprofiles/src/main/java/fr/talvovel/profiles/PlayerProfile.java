package fr.talvovel.profiles;

import fr.talvovel.profiles.data.LocationMap;
import fr.talvovel.profiles.data.ProfileAttributable;
import fr.talvovel.profiles.placeholder.PlaceholderCache;

import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State kept for one player profile, read through these getters. Only getRespawnLocation and
 * getCompassTarget are declared nullable among the location and inventory getters. D is the profile list type accepted
 * by applyToPlayer and validateApplication, so a profile can only be applied to the list type it
 * was declared for.
 */
public interface PlayerProfile<D extends ProfileList> {

    /**
     * @return unique id of the profile
     */
    @NotNull
    UUID getUniqueId();

    /**
     * @return the player health
     */
    double getHealth();

    /**
     * @return the food level
     */
    int getFoodLevel();

    /**
     * @return the saturation level
     */
    float getSaturation();

    /**
     * @return the experience
     */
    float getExperience();

    /**
     * @return the level
     */
    int getLevel();

    /**
     * @return the air level
     */
    int getAirLevel();

    /**
     * @return the logout locations of the profile, one per server
     */
    @NotNull
    LocationMap getLocationMap();

    /**
     * @return the location, same as {@link #findLastLocation()}
     */
    @NotNull
    Location getLocation();

    /**
     * @return the last teleport locations of the profile, one per server
     */
    @NotNull
    LocationMap getTeleportLocationMap();

    /**
     * Logout location of this server, else last teleport location,
     * else the spawn point of new profiles
     * @return the location the player should be teleported to
     */
    @NotNull
    Location findLastLocation();

    /**
     * @return the respawn locations of the profile, one per server
     */
    @NotNull
    LocationMap getRespawnLocationMap();

    /**
     * Respawn location may be null if player does not have any respawn
     * point yet
     * @return the respawn location of the player
     * @throws fr.talvovel.profiles.exception.InvalidLocationException if its world is not loaded
     */
    @Nullable
    Location getRespawnLocation();

    /**
     * @return the compass targets of the profile, one per server
     */
    @NotNull
    LocationMap getCompassTargetMap();

    /**
     * @return the compass target, may be null
     * @throws fr.talvovel.profiles.exception.InvalidLocationException if its world is not loaded
     */
    @Nullable
    Location getCompassTarget();

    /**
     * @return the inventory content
     */
    @NotNull
    ItemStack[] getInventory();

    /**
     * @return the enderchest inventory
     */
    @NotNull
    ItemStack[] getEnderChest();

    /**
     * Get all active potion effects of the player
     * @return a list of potion effects
     */
    @NotNull
    List<PotionEffect> getPotionEffects();

    /**
     * @return the balance of the player on this profile
     */
    double getBalance();

    /**
     * @return the timestamp of last login
     */
    long getLastTimePlayed();

    /**
     * @return the time player has been connected to the game
     */
    long getTimePlayed();

    /**
     * @return the gamemode
     */
    @NotNull
    GameMode getGameMode();

    /**
     * @return the attributes of the player
     */
    @NotNull
    ProfileAttributable getAttributes();

    /**
     * Retrieve the cached placeholders of the player
     * @return the placeholder cache of this profile
     */
    PlaceholderCache getPlaceholderCache();

    /**
     * Apply the data from this profile to the player
     * @param playerList player list to apply
     */
    void applyToPlayer(D playerList);

    /**
     * Validate the application of this profile to the player list
     * @param playerList player list to validate
     */
    void validateApplication(D playerList);
}
