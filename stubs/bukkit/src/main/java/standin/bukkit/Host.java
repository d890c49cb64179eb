// Stand-in server: the host the plugins run in. It is the Server that Bukkit.getServer() returns, and plays what
// players do (join, click, chat, commands...) for tests (in-process) and for ServerConsole.
package standin.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPluginLoader;

public class Host extends Server {
    static {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null)
            System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s]: %5$s%6$s%n");
    }

    /** Permissions granted through the host, by player name (they stay across rejoins). */
    private final Map<String, Map<String, Boolean>> grants = new ConcurrentHashMap<>();
    private final Map<String, PermissionAttachment> attachments = new ConcurrentHashMap<>();
    private volatile boolean printing;

    private Host(File runDir) {
        super(runDir);
    }

    /** A new server, made the one of Bukkit.getServer(), with worlds world, world_nether and world_the_end. The calling thread is the main thread. */
    public static Host start(File runDir) {
        HandlerList.unregisterAll();
        runDir.mkdirs();
        Host host = new Host(runDir);
        for (String name : List.of("world", "world_nether", "world_the_end"))
            host.worlds.add(new World(name));
        Bukkit.setServer(host);
        return host;
    }

    /** Whether what players are sent is printed as "[to NAME] ...". */
    public void setPrinting(boolean printing) {
        this.printing = printing;
    }

    /** Called by Player for everything it is sent. */
    public void echo(Player player, String line) {
        if (printing)
            System.out.println("[to " + player.getName() + "] " + ChatColor.stripColor(line));
    }

    /**
     * Loads plugin jars or classes directories holding a plugin.yml (main class from the context class loader),
     * registers their commands, calls onLoad for all and then enables them, after their depend and present softdepend.
     */
    public List<Plugin> loadPlugins(File... files) {
        JavaPluginLoader loader = new JavaPluginLoader(this);
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        Map<String, File> fileOf = new LinkedHashMap<>();
        for (File file : files) {
            PluginDescriptionFile description = loader.getPluginDescription(file);
            descriptions.put(description.getName(), description);
            fileOf.put(description.getName(), file);
        }
        List<String> order = new ArrayList<>();
        for (boolean progress = true; progress; ) {
            progress = false;
            for (PluginDescriptionFile d : descriptions.values())
                if (!order.contains(d.getName())
                        && d.getDepend().stream().allMatch(dep -> order.contains(dep) || pluginManager.getPlugin(dep) != null)
                        && d.getSoftDepend().stream().allMatch(dep -> order.contains(dep) || !descriptions.containsKey(dep))) {
                    order.add(d.getName());
                    progress = true;
                }
        }
        List<Plugin> loaded = new ArrayList<>();
        for (String name : descriptions.keySet())
            if (!order.contains(name))
                logger.severe("Could not load '" + fileOf.get(name) + "': missing or circular dependency " + descriptions.get(name).getDepend());
        for (String name : order)
            try {
                Plugin plugin = pluginManager.loadPlugin(fileOf.get(name));
                registerCommands(plugin);
                loaded.add(plugin);
            } catch (RuntimeException | LinkageError e) {
                logger.log(Level.SEVERE, "Could not load '" + fileOf.get(name) + "'", e);
            }
        for (Plugin plugin : loaded)
            try {
                plugin.onLoad();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Error initializing " + plugin.getDescription().getFullName(), e);
            }
        loaded.forEach(pluginManager::enablePlugin);
        return loaded;
    }

    @SuppressWarnings("unchecked")
    private void registerCommands(Plugin plugin) {
        plugin.getDescription().getCommands().forEach((name, values) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            List<String> labels = new ArrayList<>(List.of(name));
            if (values != null) {
                command.setDescription((String) values.get("description"));
                command.setUsage((String) values.get("usage"));
                command.setPermission((String) values.get("permission"));
                command.setPermissionMessage((String) values.get("permission-message"));
                Object aliases = values.get("aliases");
                if (aliases != null)
                    labels.addAll(aliases instanceof List ? (List<String>) aliases : List.of(aliases.toString()));
                command.setAliases(labels.subList(1, labels.size()));
            }
            for (String label : labels) {
                commands.putIfAbsent(label.toLowerCase(), command);
                commands.put(plugin.getName().toLowerCase() + ":" + label.toLowerCase(), command);
            }
        });
    }

    /**
     * A player joins in offline mode (UUID from the name) at the spawn of `world`: PlayerLoginEvent, then, unless
     * refused (the player is then returned offline, with getKickMessage), PlayerJoinEvent.
     */
    public Player join(String name) {
        Player previous = getPlayerExact(name);
        if (previous != null)
            previous.kickPlayer("You logged in from another location");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(name, id, worlds.get(0).getSpawnLocation());
        names.put(id, name);
        PermissionAttachment attachment = player.addAttachment(null);
        attachments.put(name, attachment);
        grants.getOrDefault(name, Map.of()).forEach(attachment::setPermission);

        PlayerLoginEvent login = new PlayerLoginEvent(player);
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            player.kickPlayer(login.getKickMessage());
            return player;
        }
        players.add(player);
        try {
            File data = new File(worldContainer, "world/playerdata/" + id + ".dat");
            data.getParentFile().mkdirs();
            data.createNewFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PlayerJoinEvent joined = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(joined);
        if (joined.getJoinMessage() != null)
            logger.info(ChatColor.stripColor(joined.getJoinMessage()));
        return player;
    }

    /** Closes the open inventory (with its close event), fires PlayerQuitEvent, and the player is offline. */
    public void quit(Player player) {
        if (!player.isOnline())
            return;
        player.closeInventory();
        PlayerQuitEvent quit = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(quit);
        players.removeIf(online -> online == player);
        if (quit.getQuitMessage() != null)
            logger.info(ChatColor.stripColor(quit.getQuitMessage()));
    }

    /** A click on a slot of the open top inventory; when no handler cancels it, the click takes the item into the player's inventory. */
    public InventoryClickEvent click(Player player, int slot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, slot, type);
        pluginManager.callEvent(event);
        ItemStack current = view.getTopInventory().getItem(slot);
        if (!event.isCancelled() && current != null && player.getOpenInventory() == view) {
            view.getTopInventory().setItem(slot, null);
            player.getInventory().addItem(current);
        }
        return event;
    }

    public void close(Player player) {
        player.closeInventory();
    }

    /** AsyncPlayerChatEvent on another thread (waited for); unless cancelled the line goes to its recipients. */
    public AsyncPlayerChatEvent chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new LinkedHashSet<>(players));
        Thread thread = new Thread(() -> pluginManager.callEvent(event), "Async Chat Thread - " + player.getName());
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (!event.isCancelled()) {
            String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
            event.getRecipients().forEach(recipient -> recipient.sendMessage(line));
            logger.info(ChatColor.stripColor(line));
        }
        return event;
    }

    /** A command line (slash optional) through the plugins' commands; false and a message for an unknown command. */
    public boolean command(CommandSender sender, String line) {
        if (line.startsWith("/"))
            line = line.substring(1);
        if (dispatchCommand(sender, line))
            return true;
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    public boolean teleport(Player player, Location to) {
        return player.teleport(to, PlayerTeleportEvent.TeleportCause.COMMAND);
    }

    /** A walk: PlayerMoveEvent, and the player moves unless it is cancelled. */
    public boolean move(Player player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to.clone());
        pluginManager.callEvent(event);
        if (!event.isCancelled())
            player.setLocation(event.getTo());
        return !event.isCancelled();
    }

    public void resourcePack(Player player, PlayerResourcePackStatusEvent.Status status) {
        pluginManager.callEvent(new PlayerResourcePackStatusEvent(player, status));
    }

    /** Sets a permission on the player, kept for their next joins too. */
    public void grant(Player player, String permission, boolean value) {
        grants.computeIfAbsent(player.getName(), n -> new ConcurrentHashMap<>()).put(permission, value);
        attachments.get(player.getName()).setPermission(permission, value);
    }

    /** The permissions granted to a player through the host. */
    public Map<String, Boolean> getGrants(Player player) {
        return new LinkedHashMap<>(grants.getOrDefault(player.getName(), Map.of()));
    }

    /** Runs n server ticks; before each, and after the last, waits for the async tasks started so far. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.awaitAsync();
            scheduler.mainThreadHeartbeat();
        }
        scheduler.awaitAsync();
    }

    /** As a server stops: plugins disabled in reverse order, then the players are gone and the async pool stops. */
    public void stop() {
        pluginManager.disablePlugins();
        players.clear();
        scheduler.shutdown();
    }
}
