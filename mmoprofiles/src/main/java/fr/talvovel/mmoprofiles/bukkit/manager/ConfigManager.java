/*
 * Holds the plugin's settings as public fields that reload fills from the plugin config. reload
 * also derives lookup tables from them: a 41-entry inventory slot blacklist, the highest slot
 * count and a slot-to-rank array. It then writes missing defaults into the language messages file,
 * caches each message, reloads the inventories, and builds the login, profile-select and
 * profile-create skills from MythicLib scripts. The query methods read these fields, so reload
 * must run before isPermissionShared or getSharedPermissions, because permissionList is set only
 * there.
 */
package fr.talvovel.mmoprofiles.bukkit.manager;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.compat.permission.ProfilePermissible;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;
import fr.talvovel.mmoprofiles.bukkit.profile.data.PlayerDataType;
import fr.talvovel.mmoprofiles.bukkit.utils.ConfigFile;
import fr.talvovel.mmoprofiles.bukkit.utils.ProfileUtils;
import fr.talvovel.mmoprofiles.bukkit.utils.Rank;
import fr.talvovel.mmoprofiles.bukkit.utils.message.Message;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.UtilityMethods;
import io.lumine.mythic.lib.script.Script;
import io.lumine.mythic.lib.skill.SimpleSkill;
import io.lumine.mythic.lib.skill.Skill;
import io.lumine.mythic.lib.skill.handler.MythicLibSkillHandler;
import io.lumine.mythic.lib.skill.trigger.TriggerType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigManager {

    /**
     * Location read from the configuration file under
     * 'profile-selection-location'.
     */
    public Location profileSelectionLocation;
    /**
     * Read from the 'new-profile-spawn-point' section through ProfileUtils.readLocation on each
     * reload.
     */
    public Location newProfileSpawnPoint;
    public List<String> permanentWorlds, targetServers;

    public DateFormat dateFormat;
    public boolean uniqueProfile,
            waitForResourcePack,
            defaultProfile,
            profileNames,
            noGuiOnLogin,
            proxyBasedProfiles,
            kickIfNoProfile,
            unselectProfileOnLogin,
            permissionBlacklistInstead;

    public String defaultMainProfileName, serverIdentifier, kickIfNoProfileMessage;
    /**
     * Both are clamped to at least 1 in reload; resourcePackLoadDelay is the tick delay before
     * selection opens after a resource pack loads.
     */
    public long guiCloseTimeout, resourcePackLoadDelay;

    /**
     * Null when forcing is disabled; if the configured name is not a GameMode, reload logs it and
     * leaves the previous value in place.
     */
    @Nullable
    public GameMode forcedGameMode;
    /**
     * Null means invulnerability is not forced; otherwise it holds the configured state.
     */
    @Nullable
    public Boolean forcedInvulnerability;

    /**
     * Created once, then cleared and refilled by reload rather than replaced.
     */
    @Nullable
    public Set<PlayerDataType> syncedDataMap = new HashSet<>();

    /**
     * A script that fails to load keeps whatever skill the field held before, which is null if
     * none ever loaded.
     */
    @Nullable
    public Skill loginScript, profileSelectScript, profileCreateScript;

    /**
     * maxSlots starts at defaultMaxSlots and is raised to the largest rank slot count.
     */
    public int defaultMaxSlots, maxSlots;

    public final List<Rank> ranks = new ArrayList<>();
    /**
     * Indexed by profile slot with length maxSlots; an entry is null when no rank reaches that
     * slot.
     */
    public Rank[] slotToRank;
    /**
     * Null when the configured list is empty; otherwise, entry i is true for each blacklisted slot
     * i from 0 to 40.
     */
    public boolean[] inventorySlotBlacklist;

    /**
     * Null unless back_to_initial_server is enabled, in which case it holds the configured delay.
     */
    @Nullable
    public Long backToInitialServerDelay;

    public Set<String> permissionList;

    public void reload() {
        // Ranks are rebuilt from scratch on each reload, so clearing first drops ranks removed
        // from the file.
        ranks.clear();
        final FileConfiguration config = MMOProfiles.plugin.getConfig();

        defaultMaxSlots = config.getInt("default-slots");
        newProfileSpawnPoint = ProfileUtils.readLocation(config.getConfigurationSection("new-profile-spawn-point"));
        profileSelectionLocation = ProfileUtils.readLocation(config.getConfigurationSection("profile-selection-location"));
        defaultMainProfileName = config.getString("default-main-profile-name");
        guiCloseTimeout = Math.max(1, config.getLong("gui-close-timeout"));
        uniqueProfile = config.getBoolean("unique-profile");
        waitForResourcePack = config.getBoolean("resource-pack-options.wait-for-resource-pack");
        resourcePackLoadDelay = Math.max(1, config.getLong("resource-pack-options.resource-pack-load-delay"));
        dateFormat = new SimpleDateFormat(config.getString("date-format"));
        defaultProfile = config.getBoolean("default-profile");
        serverIdentifier = config.getString("server-identifier");
        profileNames = config.getBoolean("use-profile-names");
        noGuiOnLogin = config.getBoolean("no-gui-on-login");
        permanentWorlds = config.getStringList("permanent-worlds");
        forcedInvulnerability = config.getBoolean("force-invulnerability.enabled") ? config.getBoolean("force-invulnerability.state") : null;

        /* Proxy-based profiles */
        proxyBasedProfiles = config.getBoolean("proxy_based_profiles.enabled");
        backToInitialServerDelay = config.getBoolean("proxy_based_profiles.back_to_initial_server.enabled") ? config.getLong("proxy_based_profiles.back_to_initial_server.delay") : null;
        targetServers = config.getStringList("proxy_based_profiles.target_servers");
        kickIfNoProfile = config.getBoolean("proxy_based_profiles.kick_if_no_profile.enabled");
        kickIfNoProfileMessage = config.getString("proxy_based_profiles.kick_if_no_profile.kick_message");
        unselectProfileOnLogin = config.getBoolean("proxy_based_profiles.unselect_profile_on_login");
        permissionBlacklistInstead = config.getBoolean("proxy_based_profiles.shared_permissions.blacklist_instead");
        permissionList = new HashSet<>(config.getStringList("proxy_based_profiles.shared_permissions.list"));

        // Slots are clamped to the 0-40 range
        List<Integer> inventorySlotBlacklist = config.getIntegerList("inventory-slot-blacklist");
        if (inventorySlotBlacklist.isEmpty())
            this.inventorySlotBlacklist = null;
        else {
            this.inventorySlotBlacklist = new boolean[41];
            for (int slot : inventorySlotBlacklist) {
                // An out-of-range slot moves to the nearest end, so -3 marks slot 0 and 99 marks
                // slot 40.
                slot = Math.max(0, Math.min(40, slot));
                this.inventorySlotBlacklist[slot] = true;
            }
        }

        try {
            forcedGameMode = config.getBoolean("force-game-mode.enabled") ? GameMode.valueOf(UtilityMethods.enumName(config.getString("force-game-mode.game-mode"))) : null;
        } catch (Exception exception) {
            MMOProfiles.plugin.getLogger().log(Level.WARNING, "Invalid game-mode name: '" + config.getString("force-game-mode.game-mode") + "'");
        }

        // A rank whose construction throws is logged and skipped, and the remaining ranks still
        // load.
        for (String key : config.getConfigurationSection("ranks").getKeys(false))
            try {
                ranks.add(new Rank(config.getConfigurationSection("ranks." + key)));
            } catch (Exception exception) {
                MMOProfiles.plugin.getLogger().log(Level.WARNING, "Could not load rank '" + key + "': " + exception.getMessage());
            }

        // Synced data
        syncedDataMap.clear();
        // Each data type is enabled by a key built from its lowercased name with underscores
        // turned into dashes, so PERMISSIONS reads 'synced-data.permissions'.
        for (PlayerDataType dataType : PlayerDataType.values())
            if (config.getBoolean("synced-data." + dataType.name().toLowerCase().replace("_", "-")))
                syncedDataMap.add(dataType);

        /*
         * Compute max slots
         */
        maxSlots = defaultMaxSlots;
        for (Rank rank : ranks) {
            maxSlots = Math.max(maxSlots, rank.getMaxSlots());
        }
        slotToRank = new Rank[maxSlots];
        final List<Rank> ranksOrdered = new ArrayList<>(ranks);
        // Ranks are written from largest to smallest slot count, so smaller ranks overwrite the
        // low slots. With a default of 3 and ranks A of 5 and B of 8, maxSlots is 8, slots 0-4 map
        // to A and slots 5-7 map to B. If the default exceeds every rank, the slots above them
        // stay null.
        ranksOrdered.sort(Comparator.comparingInt(Rank::getMaxSlots).reversed());
        for (Rank rank : ranksOrdered) {
            for (int i = 0; i < rank.getMaxSlots(); i++) {
                slotToRank[i] = rank;
            }
        }

        // Reload & cache messages
        final ConfigFile messages = new ConfigFile("/language", "messages");
        for (Message key : Message.values()) {
            try {

                // Create empty message
                final String path = key.getPath();
                // A missing message gets its built-in format and sound written first, so update
                // always receives a section and the saved file gains the new entry.
                if (!messages.getConfig().contains(path)) {
                    messages.getConfig().set(path + ".format", key.getCached());
                    if (key.hasSound()) {
                        messages.getConfig().set(path + ".sound.name", key.getSound().getSound().name());
                        messages.getConfig().set(path + ".sound.vol", key.getSound().getVolume());
                        messages.getConfig().set(path + ".sound.pitch", key.getSound().getPitch());
                    }
                }

                // Update message
                key.update(messages.getConfig().getConfigurationSection(key.getPath()));

            } catch (IllegalArgumentException exception) {
                // A message that update rejects is logged and the loop moves on; the file is still
                // saved afterwards.
                MMOProfiles.plugin.getLogger().log(Level.WARNING, "Could not reload message " + key.name() + ": " + exception.getMessage());
            }
        }
        messages.save();

        // Reload & cache invs
        InventoryManager.reload();

        // Reload login script
        try {
            // Each script loads in its own try, so one bad script does not stop the others from
            // loading.
            Script script = MythicLib.plugin.getSkills().loadScript(config.getConfigurationSection("script.login"));
            loginScript = new SimpleSkill(TriggerType.CAST, new MythicLibSkillHandler(script));
        } catch (RuntimeException exception) {
            MMOProfiles.plugin.getLogger().log(Level.WARNING, "Could not load login script: " + exception.getMessage());
        }

        // Reload profile select script
        try {
            Script script = MythicLib.plugin.getSkills().loadScript(config.getConfigurationSection("script.profile-select"));
            profileSelectScript = new SimpleSkill(TriggerType.CAST, new MythicLibSkillHandler(script));
        } catch (RuntimeException exception) {
            MMOProfiles.plugin.getLogger().log(Level.WARNING, "Could not load profile-select script: " + exception.getMessage());
        }

        // Reload profile create script
        try {
            Script script = MythicLib.plugin.getSkills().loadScript(config.getConfigurationSection("script.profile-create"));
            profileCreateScript = new SimpleSkill(TriggerType.CAST, new MythicLibSkillHandler(script));
        } catch (RuntimeException exception) {
            MMOProfiles.plugin.getLogger().log(Level.WARNING, "Could not load profile-create script: " + exception.getMessage());
        }
    }

    public boolean isBlacklisted(int inventorySlot) {
        // No blacklist means no slot is blocked; otherwise the slot must lie within 0-40 to index
        // the array.
        return inventorySlotBlacklist != null && inventorySlotBlacklist[inventorySlot];
    }

    @NotNull
    public List<String> getSharedPermissions(@NotNull ProfileListImpl playerData) {
        // Resolves the player's permissible through the permission module, then filters its
        // permissions as the overload below does.
        return getSharedPermissions(MMOProfiles.plugin.permissionModule.getPermissible(playerData));
    }

    @NotNull
    public List<String> getSharedPermissions(@NotNull ProfilePermissible permissible) {
        return permissible.getPermisions().stream().filter(this::isPermissionShared).collect(Collectors.toList());
    }

    public boolean arePermissionsSynchronized() {
        // True only when a permission module exists, proxy-based profiles are on and permissions
        // are not among the synced data types.
        return MMOProfiles.plugin.permissionModule != null && MMOProfiles.plugin.configManager.proxyBasedProfiles && !syncedDataMap.contains(PlayerDataType.PERMISSIONS);
    }

    public boolean isPermissionShared(@NotNull String perm) {
        final boolean insider = permissionList.contains(perm);
        // The list acts as a whitelist by default and as a blacklist when blacklist_instead is
        // set. With "a.b" listed, only "a.b" is shared in the first mode, and every other
        // permission is shared in the second.
        return permissionBlacklistInstead ? !insider : insider;
    }

    public void loadDefaultFile(String name) {
        loadDefaultFile("", name);
    }

    public void loadDefaultFile(String path, String name) {
        // An empty path puts the file directly in the data folder. Path "language" with name
        // "x.yml" copies the bundled "default/language/x.yml" to "language/x.yml" inside the data
        // folder.
        final String newPath = path.isEmpty() ? "" : "/" + path;
        File folder = new File(MMOProfiles.plugin.getDataFolder() + newPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
        File file = new File(MMOProfiles.plugin.getDataFolder() + newPath, name);
        // An existing file is never overwritten; if the copy fails, the stack trace is printed and
        // the file stays absent.
        if (!file.exists()) {
            try {
                Files.copy(MMOProfiles.plugin.getResource("default/" + (path.isEmpty() ? "" : path + "/") + name), file.getAbsoluteFile().toPath());
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
