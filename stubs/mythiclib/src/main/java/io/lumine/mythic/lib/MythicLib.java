// Stand-in for MythicLib: the library plugin, its Gson, skills, placeholder parser, config and id mode.
package io.lumine.mythic.lib;

import com.google.gson.Gson;
import io.lumine.mythic.lib.api.player.MMOPlayerData;
import io.lumine.mythic.lib.script.Script;
import io.lumine.mythic.lib.skill.SkillMetadata;
import io.lumine.mythic.lib.util.gson.MythicLibGson;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Keeps the last constructed instance in the static plugin field and, once enabled, drops a
 * player's MMOPlayerData when they quit; Gson is built once from MythicLibGson's shared builder.
 * Far smaller than MythicLib: proxy profiles are only a flag, and the placeholder parser runs
 * PlaceholderAPI when that plugin is enabled and then translates '&' colour codes.
 */
public class MythicLib extends JavaPlugin implements Listener {
    public static MythicLib plugin;

    private final MMOConfig config = new MMOConfig();
    private final SkillManager skills = new SkillManager();
    private final PlaceholderParser placeholderParser = new PlaceholderParser();
    private final ServerVersion version = new ServerVersion();
    private Gson gson;
    private boolean proxyProfiles;

    public MythicLib() {
        plugin = this;
    }

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    // Runs after every plugin's quit handlers, so their data managers still find the player's data.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        MMOPlayerData.forget(event.getPlayer());
    }

    // Built on first use, after every plugin's onLoad has added its adapters to the builder.
    public Gson getGson() {
        if (gson == null)
            gson = MythicLibGson.getBuilder().create();
        return gson;
    }

    public void useProxyProfiles() {
        proxyProfiles = true;
    }

    public void useLegacyProfiles() {
        proxyProfiles = false;
    }

    public boolean usesProxyProfiles() {
        return proxyProfiles;
    }

    public SkillManager getSkills() {
        return skills;
    }

    public PlaceholderParser getPlaceholderParser() {
        return placeholderParser;
    }

    public MMOConfig getMMOConfig() {
        return config;
    }

    public ServerVersion getVersion() {
        return version;
    }

    public static class MMOConfig {
        public final DecimalFormat decimal = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
    }

    public static class PlaceholderParser {
        public String parse(OfflinePlayer player, String text) {
            if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI"))
                text = PlaceholderAPI.setPlaceholders(player, text);
            return ChatColor.translateAlternateColorCodes('&', text);
        }
    }

    /**
     * A script section holds a 'mechanics' section; each mechanic has a 'type'. The only type is
     * 'message', which sends its 'format' text (placeholders parsed) to the caster.
     */
    public static class SkillManager {
        public Script loadScript(ConfigurationSection section) {
            Objects.requireNonNull(section, "No script section");
            ConfigurationSection mechanics = Objects.requireNonNull(section.getConfigurationSection("mechanics"), "No 'mechanics' in script " + section.getName());
            List<Consumer<SkillMetadata>> list = new ArrayList<>();
            for (String key : mechanics.getKeys(false)) {
                ConfigurationSection mechanic = mechanics.getConfigurationSection(key);
                String type = mechanic == null ? null : mechanic.getString("type");
                if (!"message".equals(type))
                    throw new IllegalArgumentException("Unknown mechanic type '" + type + "' in " + key);
                String format = mechanic.getString("format", "");
                list.add(meta -> {
                    Player player = meta.getCaster().getPlayer();
                    player.sendMessage(plugin.getPlaceholderParser().parse(player, format));
                });
            }
            return new Script(list);
        }
    }

    public static class ServerVersion {
        private final VersionWrapper wrapper = new VersionWrapper();

        public VersionWrapper getWrapper() {
            return wrapper;
        }
    }

    public static class VersionWrapper {
        // Gives the player entity another unique id (proxy profiles: the chosen profile's id).
        public void setUUID(Player player, UUID uniqueId) {
            player.setUniqueId(uniqueId);
        }
    }
}
