/*
 * Names each kind of player state, from health and movement to inventory, ender chest, balance and
 * attributes; PERMISSIONS is deprecated.
 */
package fr.talvovel.mmoprofiles.utils;

//Defines what a ProfileData is containing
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
    BALANCE,
    ATTRIBUTES,

    @Deprecated
    PERMISSIONS;
}
