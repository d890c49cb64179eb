// Stand-in for MythicLib's SynchronizedDataManager: makes, loads, autosaves and saves one plugin's player data.
package io.lumine.mythic.lib.data;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.api.event.SynchronizedDataLoadEvent;
import io.lumine.mythic.lib.api.player.MMOPlayerData;
import io.lumine.mythic.lib.util.Autosaveable;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public abstract class SynchronizedDataManager<H extends SynchronizedDataHolder, O> {
    private final Plugin owningPlugin;
    private final boolean profilePlugin;
    private final Map<UUID, H> holders = new ConcurrentHashMap<>();
    private SynchronizedDataHandler<H, O> dataHandler;

    /**
     * @param profilePlugin true for the plugin that provides profiles: its data stays under the official id
     */
    public SynchronizedDataManager(Plugin owningPlugin, SynchronizedDataHandler<H, O> dataHandler, boolean profilePlugin) {
        this.owningPlugin = owningPlugin;
        this.dataHandler = dataHandler;
        this.profilePlugin = profilePlugin;
    }

    public abstract H newPlayerData(MMOPlayerData playerData);

    public Plugin getOwningPlugin() {
        return owningPlugin;
    }

    public void setDataHandler(SynchronizedDataHandler<H, O> dataHandler) {
        this.dataHandler = dataHandler;
    }

    /**
     * Sets the handler up, listens to joins and quits at the given priorities and starts the
     * autosave timer (MythicLib's config.yml 'autosave-period', in ticks).
     */
    public void initialize(EventPriority joinPriority, EventPriority quitPriority) {
        dataHandler.setup();
        Listener listener = new Listener() {
        };
        Bukkit.getPluginManager().registerEvent(PlayerJoinEvent.class, listener, joinPriority, (l, event) -> load(((PlayerJoinEvent) event).getPlayer()), owningPlugin);
        Bukkit.getPluginManager().registerEvent(PlayerQuitEvent.class, listener, quitPriority, (l, event) -> unload(((PlayerQuitEvent) event).getPlayer()), owningPlugin);
        long period = MythicLib.plugin.getConfig().getLong("autosave-period", 6000);
        Bukkit.getScheduler().runTaskTimer(owningPlugin, () -> saveAll(true), period, period);
    }

    private void load(Player player) {
        H holder = newPlayerData(MMOPlayerData.setup(player));
        holder.profilePlugin = profilePlugin;
        holders.put(holder.getUniqueId(), holder);
        SynchronizedDataHandler<H, O> handler = dataHandler;
        Bukkit.getScheduler().runTaskAsynchronously(owningPlugin, () -> {
            try {
                handler.loadData(holder);
            } catch (Exception exception) {
                owningPlugin.getLogger().log(Level.SEVERE, "Could not load data of " + player.getName(), exception);
                return;
            }
            Bukkit.getScheduler().runTask(owningPlugin, () -> {
                // The player left (and maybe came back) while loading
                if (holders.get(holder.getUniqueId()) != holder)
                    return;
                holder.loaded = true;
                Bukkit.getPluginManager().callEvent(new SynchronizedDataLoadEvent(this, holder));
            });
        });
    }

    // Saved at once, so that a rejoin reads what was saved. Data that never loaded is not saved.
    private void unload(Player player) {
        H holder = holders.remove(player.getUniqueId());
        if (holder != null && holder.loaded)
            save(holder, false);
    }

    private void save(H holder, boolean autosave) {
        if (holder instanceof Autosaveable)
            ((Autosaveable) holder).prepareSaving(autosave);
        dataHandler.saveData(holder, autosave);
    }

    public void saveAll(boolean autosave) {
        for (H holder : holders.values())
            if (holder.loaded)
                save(holder, autosave);
    }

    public H get(Player player) {
        return get(player.getUniqueId());
    }

    public H get(UUID uniqueId) {
        return Objects.requireNonNull(holders.get(uniqueId), "No data of player " + uniqueId);
    }

    public boolean isLoaded(UUID uniqueId) {
        H holder = holders.get(uniqueId);
        return holder != null && holder.loaded;
    }
}
