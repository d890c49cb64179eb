// Stand-in for the Bukkit API: the server (a concrete class here). standin.bukkit.Host extends it and drives it.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    protected final File worldContainer;
    protected final Thread mainThread = Thread.currentThread();
    protected final Logger logger = Logger.getLogger("Minecraft");
    protected final PluginManager pluginManager = new PluginManager(this);
    protected final BukkitScheduler scheduler = new BukkitScheduler();
    protected final ServicesManager servicesManager = new ServicesManager();
    protected final Messenger messenger = new Messenger();
    protected final ConsoleCommandSender console = new ConsoleCommandSender();
    protected final List<World> worlds = new CopyOnWriteArrayList<>();
    protected final List<Player> players = new CopyOnWriteArrayList<>();
    /** Command labels (names, aliases and plugin:name) to their command. */
    protected final Map<String, PluginCommand> commands = new HashMap<>();
    /** Names of the players seen, for offline players. */
    protected final Map<UUID, String> names = new ConcurrentHashMap<>();
    protected GameMode defaultGameMode = GameMode.SURVIVAL;

    protected Server(File worldContainer) {
        this.worldContainer = worldContainer;
    }

    public File getWorldContainer() { return worldContainer; }
    public Logger getLogger() { return logger; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public Messenger getMessenger() { return messenger; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    public GameMode getDefaultGameMode() { return defaultGameMode; }
    public void setDefaultGameMode(GameMode mode) { defaultGameMode = mode; }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    public Player getPlayer(UUID id) {
        for (Player player : players)
            if (player.getUniqueId().equals(id))
                return player;
        return null;
    }

    public Player getPlayerExact(String name) {
        for (Player player : players)
            if (player.getName().equalsIgnoreCase(name))
                return player;
        return null;
    }

    /** Exact name first, then the shortest name starting with the given one, like Bukkit. */
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null)
            return found;
        for (Player player : players)
            if (player.getName().toLowerCase().startsWith(name.toLowerCase()) && (found == null || player.getName().length() < found.getName().length()))
                found = player;
        return found;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new Offline(id, names.get(id));
    }

    /** Vanilla keeps a data file per player who joined once; here it is an empty marker file. */
    public boolean hasPlayedBefore(UUID id) {
        return new File(worldContainer, "world/playerdata/" + id + ".dat").exists();
    }

    public World getWorld(String name) {
        for (World world : worlds)
            if (world.getName().equals(name))
                return world;
        return null;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0)
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new Inventory(owner, size, title);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Runs a command line (without slash); false when no command has that label. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        // An unknown label returns false without messaging the sender, unlike CraftBukkit, which
        // also tells the sender the command is unknown.
        if (command == null)
            return false;
        // A failing command is logged and reported to the sender here, and the call still returns
        // true; Bukkit's dispatchCommand throws a CommandException to its caller instead.
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable throwable) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in " + command.getPlugin().getName(), throwable);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    private class Offline implements OfflinePlayer {
        private final UUID id;
        private final String name;

        Offline(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getName() { return name; }
        public UUID getUniqueId() { return id; }
        public boolean isOnline() { return getPlayer() != null; }
        public Player getPlayer() { return Server.this.getPlayer(id); }
        public boolean hasPlayedBefore() { return Server.this.hasPlayedBefore(id); }

        @Override
        public boolean equals(Object o) {
            return o instanceof OfflinePlayer && ((OfflinePlayer) o).getUniqueId().equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }
}
