package fr.talvovel.mmoprofiles.bukkit.compat.permission;

import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implemented by LuckPermsModule. getPermissible needs the user already loaded, while
 * loadPermissible reads it from storage.
 */
public interface PermissionModule {

	/**
	 * Returns the permissible of the player matching the player data.
	 * 
	 * @param  playerData The player data
	 * @return The permissible with its permission list
	 */
	@Nullable
	public ProfilePermissible getPermissible(@NotNull ProfileListImpl playerData);

	/**
	 * Loads the player of the profile from offline, from the player storage
	 * 
	 * @param  playerData The player data
	 * @return The player permissible
	 */
	@NotNull
	public CompletableFuture<ProfilePermissible> loadPermissible(@NotNull ProfileListImpl playerData);
}
