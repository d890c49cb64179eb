/*
 * Looks up the Vault economy provider once, at construction, and applies signed money amounts to a
 * player through it. A positive amount is deposited, a negative one withdraws its absolute value
 * (-12.5 withdraws 12.5), and zero does nothing.
 */
package fr.talvovel.mmoprofiles.bukkit.compat;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;

import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VaultSupport {
	@Nullable
	public final Economy economy;

	public VaultSupport() {

		/*
		 * Try to find an economy plugin to be working with Vault
		 */
		Economy economy = null;
		try {
			// getRegistration gives null when no economy is registered with Vault. The resulting
			// exception falls into the catch, which logs a warning and leaves economy null.
			economy = Bukkit.getServicesManager().getRegistration(Economy.class).getProvider();
			MMOProfiles.plugin.getLogger().log(Level.INFO, "Hooked onto Vault economy");

		} catch (Exception exception) {
			MMOProfiles.plugin.getLogger().log(Level.WARNING, "Could not find an economy plugin supported by Vault.");
		}

		this.economy = economy;
	}

	public void applyVaultTransaction(@NotNull Player player, double transaction) {
		if (transaction > 0)
			MMOProfiles.plugin.vaultSupport.economy.depositPlayer(player, transaction);
		else if (transaction < 0) {
			MMOProfiles.plugin.vaultSupport.economy.withdrawPlayer(player, -transaction);
		}
	}
}
