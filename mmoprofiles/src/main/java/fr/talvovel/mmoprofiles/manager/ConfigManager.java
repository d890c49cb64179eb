/*
 * Loads the plugin's main configuration into public fields that other code reads, and copies
 * bundled default files into the data folder. On each reload it reads the simple settings, then
 * the ranks, the per-type data sync flags and the slot-to-rank table. After that it fills the
 * language file with any missing message defaults, saves it and pushes each message section into
 * its Message. Last, it reloads the inventories and compiles the login and profile-select scripts.
 * Rank and message entries that fail to load are logged as warnings and skipped, so the rest of
 * the reload still runs.
 */
package fr.talvovel.mmoprofiles.manager;

import fr.talvovel.mmoprofiles.MMOProfiles;
import fr.talvovel.mmoprofiles.utils.ConfigFile;
import fr.talvovel.mmoprofiles.utils.PlayerDataType;
import fr.talvovel.mmoprofiles.utils.ProfileUtils;
import fr.talvovel.mmoprofiles.utils.Rank;
import fr.talvovel.mmoprofiles.utils.message.Message;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.Nullable;

public class ConfigManager {

    public Location profileSelectionLocation, newProfileSpawnPoint;
    public List<String> universalPermissions;
    public DateFormat dateFormat;
    public boolean uniqueProfile, waitForResourcePack, defaultProfile, profileNames;
    public String defaultMainProfileName, serverIdentifier;
    public long guiCloseTimeout, resourcePackLoadDelay;
    public GameMode forcedGameMode;
    public Map<PlayerDataType, Boolean> syncedDataMap = new HashMap<>();

    @Nullable
    public Skill loginScript, profileSelectScript;

    public int defaultMaxSlots, maxSlots;
    public final List<Rank> ranks = new ArrayList<>();

    /**
     * Indexed by zero-based slot, with a length equal to maxSlots; each entry is the rank that
     * grants that slot, or null where no rank's max slots reach it.
     */
    public Rank[] slotToRank;

    public void reload() {

        // Without this, ranks from the previous reload would be kept alongside the newly read
        // ones.
        ranks.clear();

        FileConfiguration config = MMOProfiles.plugin.getConfig();

        defaultMaxSlots = config.getInt("default-slots");
        newProfileSpawnPoint = ProfileUtils.readLocation(config.getConfigurationSection("new-profile-spawn-point"));
        profileSelectionLocation = ProfileUtils.readLocation(config.getConfigurationSection("profile-selection-location"));
        universalPermissions = config.getStringList("universal-permissions");
        defaultMainProfileName = config.getString("default-main-profile-name");
        // A missing or zero value reads as 0 and is raised to 1, so the timeout is never below 1.
        guiCloseTimeout = Math.max(1, config.getLong("gui-close-timeout"));

        uniqueProfile = config.getBoolean("unique-profile");
        waitForResourcePack = config.getBoolean("resource-pack-options.wait-for-resource-pack");
        resourcePackLoadDelay = Math.max(1, config.getLong("resource-pack-options.resource-pack-load-delay"));
        dateFormat = new SimpleDateFormat(config.getString("date-format"));
        defaultProfile = config.getBoolean("default-profile");
        serverIdentifier = config.getString("server-identifier");
        profileNames = config.getBoolean("use-profile-names");


        try {
            // Game mode names from the config are passed through enumName before valueOf, so they
            // need not be written in the enum's exact constant form.
            forcedGameMode = config.getBoolean("force-game-mode.enabled") ? GameMode.valueOf(UtilityMethods.enumName(config.getString("force-game-mode.game-mode"))) : null;
        }
        catch (Exception exception) {
            MMOProfiles.plugin.getLogger().log(Level.WARNING, "Invalid game-mode name: '" + config.getString("force-game-mode.game-mode") + "'");
        }

        // Load ranks
        for (String key : config.getConfigurationSection("ranks").getKeys(false)) {
            // Each rank has its own try block, so one bad section is logged and the other ranks
            // still load.
            try {
                ranks.add(new Rank(config.getConfigurationSection("ranks." + key)));
            } catch (Exception exception) {
                MMOProfiles.plugin.getLogger().log(Level.WARNING, "Could not load rank '" + key + "': " + exception.getMessage());
            }
        }

        // Synced options
        for (PlayerDataType type : PlayerDataType.values())
            syncedDataMap.put(type, config.getBoolean("synced-data." + type.name().toLowerCase().replace("_", "-")));

        // Get maximum possible slots
        maxSlots = defaultMaxSlots;
        // For example, with default slots 3 and ranks allowing 5 and 2, maxSlots becomes 5.
        for (Rank rank : ranks)
            maxSlots = Math.max(maxSlots, rank.getMaxSlots());

        // Build slot to rank, each slot ends up with the rank of fewest max slots covering it
        slotToRank = new Rank[maxSlots];
        List<Rank> maxSlotOrder = new ArrayList<>(ranks);
        // Sorting from the largest to the smallest slot count lets the smaller ranks write last,
        // so they overwrite the lower slots. With ranks A (5) and B (2), A fills slots 0 to 4,
        // then B takes 0 and 1, which leaves A on slots 2 to 4. If defaultMaxSlots were 6, slot 5
        // would stay null.
        maxSlotOrder.sort(Comparator.comparingInt(Rank::getMaxSlots).reversed());
        for (Rank rank : maxSlotOrder)
            for (int slot = 0; slot < rank.getMaxSlots(); slot++)
                slotToRank[slot] = rank;

        final ConfigFile configMessages = new ConfigFile("/language", "messages");
        for (Message message : Message.values()) {
            try {
                final String path = message.getPath();
                // Only paths absent from the file get the cached default format and sound, so
                // edits already made to the file are kept.
                if (!configMessages.getConfig().contains(path)) {
                    configMessages.getConfig().set(path + ".format", message.getCached());
                    if (message.hasSound()) {
                        configMessages.getConfig().set(path + ".sound.name", message.getSound().getSound().name());
                        configMessages.getConfig().set(path + ".sound.vol", message.getSound().getVolume());
                        configMessages.getConfig().set(path + ".sound.pitch", message.getSound().getPitch());
                    }
                }
                // This reads back from the file, so a message uses either its stored section or
                // the default that was just written.
                message.update(configMessages.getConfig().getConfigurationSection(message.getPath()));
            } catch (IllegalArgumentException exception) {
                MMOProfiles.plugin.getLogger().log(Level.WARNING, "Could not reload message " + message.name() + ": " + exception.getMessage());
            }
        }
        // Saving once after the loop stores every default that was added.
        configMessages.save();

        InventoryManager.reload();

        try {
            // Each script has its own try block, so a failure in one does not stop the other from
            // loading.
            final Script loginScript = MythicLib.plugin.getSkills().loadScript(config.getConfigurationSection("script.login"));
            this.loginScript = new SimpleSkill(TriggerType.CAST, new MythicLibSkillHandler(loginScript));
        } catch (RuntimeException exception) {
            MMOProfiles.plugin.getLogger().log(Level.WARNING, "Could not load login script: " + exception.getMessage());
        }

        try {
            final Script selectScript = MythicLib.plugin.getSkills().loadScript(config.getConfigurationSection("script.profile-select"));
            this.profileSelectScript = new SimpleSkill(TriggerType.CAST, new MythicLibSkillHandler(selectScript));
        } catch (RuntimeException exception) {
            MMOProfiles.plugin.getLogger().log(Level.WARNING, "Could not load profile-select script: " + exception.getMessage());
        }
    }

    /**
     * Copies a default file from the plugin resources into the data
     * folder if it does not exist yet.
     *
     * @param path The name of the file to generate
     */
    public void loadDefaultFile(String path) {

        // Default empty internal path
        loadDefaultFile("", path);
    }

    /**
     * Builds the same relative path under both the data folder and the jar's default/ resource
     * folder. For example, internal "language" and path "messages" map default/language/messages
     * to dataFolder/language/messages. An empty internal value places the file directly in the
     * data folder.
     */
    public void loadDefaultFile(String internal, String path) {

        String parent = internal.isEmpty() ? "" : "/" + internal;

        final File defaultFolder = new File(MMOProfiles.plugin.getDataFolder() + parent);
        // mkdir creates only the last folder level, so internal should name a single folder
        // directly under the data folder.
        if (!defaultFolder.exists())
            defaultFolder.mkdir();

        final File target = new File(MMOProfiles.plugin.getDataFolder() + parent, path);
        // An existing file is never overwritten, which keeps any edits made by the server owner.
        if (!target.exists())
            try {
                Files.copy(MMOProfiles.plugin.getResource("default/" + (internal.isEmpty() ? "" : internal + "/") + path), target.getAbsoluteFile().toPath());
            } catch (IOException exception) {
                exception.printStackTrace();
            }
    }

}
