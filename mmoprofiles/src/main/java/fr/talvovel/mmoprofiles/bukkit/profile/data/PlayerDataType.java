/*
 * Names categories of player state that can be synchronized across profiles. The profile list
 * checks LOCATION against the configured synced set.
 */
package fr.talvovel.mmoprofiles.bukkit.profile.data;

@Deprecated
public enum PlayerDataType {
    HEALTH,
    HEALTH_SCALE,
    FOOD_LEVEL,
    SATURATION,
    WALK_SPEED,
    FLY_SPEED,
    ALLOW_FLIGHT,
    FLYING,
    EXP,
    LEVEL,
    AIR_LEVEL,
    LOCATION,
    INVULNERABLE,
    RESPAWN_LOCATION,
    COMPASS_TARGET,
    GAME_MODE,
    INVENTORY,
    ENDER_CHEST,
    POTION_EFFECTS,
    ATTRIBUTES,
    BALANCE,
    PERMISSIONS
}
