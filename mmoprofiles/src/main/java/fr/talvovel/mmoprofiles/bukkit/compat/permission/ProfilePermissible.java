package fr.talvovel.mmoprofiles.bukkit.compat.permission;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lets profile code read, grant and revoke a player's permission names without depending on the
 * permission plugin, with save() persisting the changes.
 */
public interface ProfilePermissible {

	public void removePermissions(@NotNull List<String> permissions);

	public void givePermissions(@NotNull List<String> permissions);

	@NotNull
	public List<String> getPermisions();

	public void save();
}
