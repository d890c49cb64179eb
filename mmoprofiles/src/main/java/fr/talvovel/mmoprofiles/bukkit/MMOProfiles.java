/*
 * Plugin main class, which also registers itself as the ProfileProvider service. The constructor
 * sets the static plugin reference and creates the PlayerDataManager before any lifecycle method
 * runs, so other classes reach both through MMOProfiles.plugin. onLoad registers the
 * WrappedLocation Gson adapter. onEnable reloads the config, picks proxy or legacy profiles, hooks
 * optional plugins, switches storage to SQL when configured, then initializes the data manager,
 * listeners and the command. Data modules and placeholder processors are stored by identifier,
 * with duplicates rejected; onDisable saves all player data.
 */
package fr.talvovel.mmoprofiles.bukkit;

import fr.talvovel.mmoprofiles.bukkit.command.MMOProfilesCommandTreeRoot;
import fr.talvovel.mmoprofiles.bukkit.compat.ProfilesPlaceholders;
import fr.talvovel.mmoprofiles.bukkit.compat.VaultSupport;
import fr.talvovel.mmoprofiles.bukkit.compat.permission.LuckPermsModule;
import fr.talvovel.mmoprofiles.bukkit.compat.permission.PermissionModule;
import fr.talvovel.mmoprofiles.bukkit.listener.PlayerListener;
import fr.talvovel.mmoprofiles.bukkit.listener.TeleportListener;
import fr.talvovel.mmoprofiles.bukkit.manager.ConfigManager;
import fr.talvovel.mmoprofiles.bukkit.manager.data.PlayerDataManager;
import fr.talvovel.mmoprofiles.bukkit.manager.data.sql.SQLDataHandler;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.data.json.WrappedLocationAdapter;
import fr.talvovel.mmoprofiles.bukkit.proxy.ProxyBasedProfiles;
import fr.talvovel.profiles.ProfileDataModule;
import fr.talvovel.profiles.ProfileProvider;
import fr.talvovel.profiles.placeholder.PlaceholderProcessor;
import fr.talvovel.profiles.util.WrappedLocation;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.data.sql.SQLDataSource;
import io.lumine.mythic.lib.metrics.bukkit.Metrics;
import io.lumine.mythic.lib.util.gson.MythicLibGson;
import io.lumine.mythic.lib.version.SpigotPlugin;

import lombok.val;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.apache.commons.lang3.Validate;
import org.bukkit.Bukkit;
import org.bukkit.event.EventPriority;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MMOProfiles extends JavaPlugin implements ProfileProvider<ProfileListImpl> {
	/**
	 * Assigned in the constructor, so it is non-null from construction onward.
	 */
	public static MMOProfiles plugin;

	private final Map<String, ProfileDataModule> modules = new HashMap<>();
	private final Map<String, PlaceholderProcessor> placeholderProcessors = new HashMap<>();

	public final PlayerDataManager playerDataManager;
	@Nullable public VaultSupport vaultSupport;
	/**
	 * Created empty here; values are filled by reload() in onEnable.
	 */
	@NotNull public ConfigManager configManager = new ConfigManager();
	@Nullable public PermissionModule permissionModule;

	public MMOProfiles() {
		plugin = this;

		playerDataManager = new PlayerDataManager();
	}

	@Override
	public void onLoad() {
		// Registered during load, so the adapter is in place before anything enabled later
		// serializes locations.
		MythicLibGson.getBuilder().registerTypeAdapter(WrappedLocation.class, new WrappedLocationAdapter());

		getLogger().log(Level.INFO, "Plugin file is called '" + getFile().getName() + "'");
	}

	@Override
	public void onEnable() {
		// Register the profile provider as a service
		Bukkit.getServicesManager().register(ProfileProvider.class, this, this, ServicePriority.Normal);

		// Config managers
		saveDefaultConfig();
		// Runs after saveDefaultConfig so a config file exists; the checks below read the reloaded
		// values.
		configManager.reload();

		// Initialize proxied profiles manager
		if (configManager.proxyBasedProfiles && Bukkit.getPluginManager().getPlugin("ProtocolLib") != null) {
			// Proxy mode needs both the config flag and ProtocolLib; otherwise legacy profiles are
			// used.
			MythicLib.plugin.useProxyProfiles();
			getLogger().log(Level.INFO, "Hooked onto ProtocolLib, enabling proxy-based profiles...");
			ProxyBasedProfiles.getInstance().initialize();
		} else
			MythicLib.plugin.useLegacyProfiles();

		if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
			new ProfilesPlaceholders().register();
			getLogger().log(Level.INFO, "Hooked onto PlaceholderAPI");
		}

		// Vault support
		if (Bukkit.getPluginManager().getPlugin("Vault") != null)
			vaultSupport = new VaultSupport();

		// LuckPerms support
		if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
			// If the hook fails, permissionModule stays null and only a warning is logged.
			try {
				permissionModule = new LuckPermsModule();
			} catch (Exception exception) {
				getLogger().log(Level.WARNING, "Could not hook onto LuckPerms: " + exception.getMessage());
			}
		}

		/*
		 * Setup SQL
		 */
		if (getConfig().isConfigurationSection("mysql") && getConfig().getBoolean("mysql.enabled")) {
			// SQL storage is used only when the mysql section exists and enabled is true;
			// otherwise the manager keeps its default handler.
			val dataSource = new SQLDataSource(this);
			playerDataManager.setDataHandler(new SQLDataHandler(dataSource));
		}

		// Must run after setDataHandler so initialization uses the chosen handler.
		playerDataManager.initialize(EventPriority.LOW, EventPriority.HIGH);

		new SpigotPlugin(109942, this).checkForUpdate();
		new Metrics(this);

		getServer().getPluginManager().registerEvents(new PlayerListener(), this);
		getServer().getPluginManager().registerEvents(new TeleportListener(), this);

		val mainCommand = new MMOProfilesCommandTreeRoot();
		getCommand("mmoprofiles").setExecutor(mainCommand);
		getCommand("mmoprofiles").setTabCompleter(mainCommand);
	}

	@Override
	public void onDisable() {

		playerDataManager.saveAll(false);
    }

	@Override
	public Collection<ProfileDataModule> getModules() {
		// Returns a copy, so callers cannot change the registry.
		return new ArrayList<>(modules.values());
	}

	@Override
	public Collection<PlaceholderProcessor> getPlaceholders() {
		return new ArrayList<>(placeholderProcessors.values());
	}

	@Override
	public ProfileListImpl getPlayerData(UUID playerId) { return playerDataManager.get(playerId); }

	@Override
	public void registerModule(ProfileDataModule dataModule) {
		Validate.notNull(dataModule, "Module cannot be null");
		Validate.isTrue(!modules.containsKey(dataModule.getIdentifier()), "A module with the same identifier already exists");

		modules.put(dataModule.getIdentifier(), dataModule);
		// The module is also registered as an event listener under its owning plugin.
		Bukkit.getPluginManager().registerEvents(dataModule, dataModule.getOwningPlugin());
	}

	@Override
	public void registerPlaceholders(@NotNull PlaceholderProcessor module) {
		Validate.notNull(module, "Module cannot be null");
		// Keyed by the linked data module's identifier, so each data module can have at most one
		// processor.
		Validate.isTrue(!placeholderProcessors.containsKey(module.getDataModule().getIdentifier()),
				"A placeholder module with the same identifier already exists");

		placeholderProcessors.put(module.getDataModule().getIdentifier(), module);
	}

	public boolean hasEconomy() {
		// True only when Vault is present and an economy provider was found.
		return vaultSupport != null && vaultSupport.economy != null;
	}
}
