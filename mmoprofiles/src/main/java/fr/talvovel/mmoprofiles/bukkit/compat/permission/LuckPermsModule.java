/*
 * Adapts the LuckPerms user API to the plugin's permission module. The constructor fetches the
 * LuckPerms service from Bukkit. Lookups by a profile list's unique id then wrap a LuckPerms user
 * in PermissibleImpl, which reads, adds and clears that user's permission nodes and saves the user
 * through the same user manager.
 */
package fr.talvovel.mmoprofiles.bukkit.compat.permission;

import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;

import org.apache.commons.lang3.Validate;
import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LuckPermsModule implements PermissionModule {
	private final LuckPerms api;

	public LuckPermsModule() {
		RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
		// Construction fails with an exception when no LuckPerms service is registered, so
		// LuckPerms must be loaded first.
		Validate.notNull(provider, "No service provided");
		api = provider.getProvider();
	}

	@Override
	@Nullable
	public ProfilePermissible getPermissible(@NotNull ProfileListImpl playerData) {

		/*
		 * Returns the permissible wrapping the loaded LuckPerms user
		 */
		@Nullable
		User found = api.getUserManager().getUser(playerData.getUniqueId());
		// getUser finds only users LuckPerms already holds in memory. For any other player this
		// throws instead of returning null, while loadPermissible fetches the user through
		// loadUser.
		Validate.notNull(found, "No player data found");
		return new PermissibleImpl(found);
	}

	@Override
	@NotNull
	public CompletableFuture<ProfilePermissible> loadPermissible(@NotNull ProfileListImpl playerData) {
		return api.getUserManager().loadUser(playerData.getUniqueId()).thenApply(user -> new PermissibleImpl(user));
	}

	public class PermissibleImpl implements ProfilePermissible {
		final User user;

		public PermissibleImpl(User user) {
			this.user = user;
		}

		@Override
		@NotNull
		public List<String> getPermisions() {
			// Only nodes whose value is true count as granted, so negated nodes are left out.
			return (user.data().toCollection()).stream().filter(Node::getValue).map(Node::getKey).collect(Collectors.toList());
		}

		@Override
		public void givePermissions(@NotNull List<String> permissions) {
			for (String permission : permissions) {
				// Each name becomes a node with default settings. The changes stay on the
				// in-memory user until save() is called.
				user.data().add(Node.builder(permission).build());
			}
		}

		@Override
		public void removePermissions(@NotNull List<String> permissions) {
			// Removes every node whose key exactly matches one of the given names.
			user.data().clear(node -> permissions.contains(node.getKey()));
		}

		@Override
		public void save() {
			api.getUserManager().saveUser(user);
		}
	}
}
