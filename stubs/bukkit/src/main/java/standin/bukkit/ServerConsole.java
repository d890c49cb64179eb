// Stand-in server console: java -jar bukkit-stand-in-*-server.jar RUN_DIR PLUGIN.jar... loads the plugins, ticks
// every 50 ms and, between ticks, plays one action per line read from standard input (end of input stops).
package standin.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Unlike a Bukkit server console, where each line is a command run by the console sender, each
 * line here names an action the host plays; a command needs the form cmd console COMMAND or cmd
 * NAME COMMAND, and stop shuts the host down without dispatching any command.
 */
public final class ServerConsole {
    private static final String HELP = String.join("\n",
            "join NAME | quit NAME | click NAME SLOT [left|right|shift_left...] | close NAME | chat NAME TEXT...",
            "cmd NAME|console COMMAND... | tp NAME WORLD X Y Z | move NAME X Y Z | pack NAME STATUS | perm NAME PERMISSION [true|false]",
            "balance NAME AMOUNT | set NAME health|maxhealth|food|saturation|level|exp|air|gamemode|flying|allowflight|invulnerable|op VALUE",
            "give NAME MATERIAL [AMOUNT] | gui NAME | state NAME | wait TICKS | stop");

    private ServerConsole() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java -jar bukkit-stand-in-server.jar RUN_DIR PLUGIN.jar...");
            System.exit(2);
        }
        List<File> files = new ArrayList<>();
        List<URL> urls = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            files.add(new File(args[i]));
            urls.add(new File(args[i]).toURI().toURL());
        }
        Thread.currentThread().setContextClassLoader(new URLClassLoader(urls.toArray(new URL[0]), ServerConsole.class.getClassLoader()));
        Host host = Host.start(new File(args[0]));
        host.setPrinting(true);
        host.loadPlugins(files.toArray(new File[0]));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; )
                    lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        System.out.println("Ready. Actions:\n" + HELP);

        while (true) {
            long next = System.currentTimeMillis() + 50;
            for (String line; (line = lines.poll()) != null; )
                if (!run(host, line.trim())) {
                    host.stop();
                    System.out.println("Stopped.");
                    System.exit(0);
                }
            host.tick(1);
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    /** Plays one line; false for stop. */
    private static boolean run(Host host, String line) {
        if (line.isEmpty() || line.startsWith("#"))
            return true;
        System.out.println("> " + line);
        String[] a = line.split(" +");
        try {
            switch (a[0]) {
                case "join": host.join(a[1]); break;
                case "quit": host.quit(player(host, a[1])); break;
                case "click": host.click(player(host, a[1]), Integer.parseInt(a[2]), a.length > 3 ? ClickType.valueOf(a[3].toUpperCase()) : ClickType.LEFT); break;
                case "close": host.close(player(host, a[1])); break;
                case "chat": host.chat(player(host, a[1]), rest(line, 2)); break;
                case "cmd":
                    CommandSender sender = a[1].equals("console") ? host.getConsoleSender() : player(host, a[1]);
                    host.command(sender, rest(line, 2));
                    break;
                case "tp":
                    World world = host.getWorld(a[2]);
                    if (world == null)
                        System.out.println("No world called " + a[2]);
                    else
                        host.teleport(player(host, a[1]), new Location(world, Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5])));
                    break;
                case "move":
                    Player walker = player(host, a[1]);
                    host.move(walker, new Location(walker.getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])));
                    break;
                case "pack": host.resourcePack(player(host, a[1]), PlayerResourcePackStatusEvent.Status.valueOf(a[2].toUpperCase())); break;
                case "perm": host.grant(player(host, a[1]), a[2], a.length < 4 || Boolean.parseBoolean(a[3])); break;
                case "balance": balance(host, player(host, a[1]), Double.parseDouble(a[2])); break;
                case "set": set(player(host, a[1]), a[2].toLowerCase(), a[3]); break;
                case "give": player(host, a[1]).getInventory().addItem(new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1)); break;
                case "gui": gui(player(host, a[1])); break;
                case "state": state(host, player(host, a[1])); break;
                case "wait": host.tick(Integer.parseInt(a[1])); break;
                case "stop": return false;
                case "help": System.out.println(HELP); break;
                default: System.out.println("Unknown action '" + a[0] + "'. Actions:\n" + HELP);
            }
        } catch (Exception e) {
            System.out.println("! " + e);
        }
        return true;
    }

    private static Player player(Host host, String name) {
        Player player = host.getPlayerExact(name);
        if (player == null)
            throw new IllegalArgumentException("No player online called " + name);
        return player;
    }

    private static String rest(String line, int words) {
        return line.split(" +", words + 1).length > words ? line.split(" +", words + 1)[words] : "";
    }

    /** Sets the balance through the Economy service, found by name since Vault is a plugin jar. */
    private static void balance(Host host, Player player, double amount) throws Exception {
        Class<?> type = Class.forName("net.milkbowl.vault.economy.Economy", true, Thread.currentThread().getContextClassLoader());
        Object economy = host.getServicesManager().load(type);
        if (economy == null) {
            System.out.println("No Economy service registered");
            return;
        }
        double current = (Double) type.getMethod("getBalance", OfflinePlayer.class).invoke(economy, player);
        if (amount > current)
            type.getMethod("depositPlayer", OfflinePlayer.class, double.class).invoke(economy, player, amount - current);
        else if (amount < current)
            type.getMethod("withdrawPlayer", OfflinePlayer.class, double.class).invoke(economy, player, current - amount);
        System.out.println(player.getName() + " balance: " + type.getMethod("getBalance", OfflinePlayer.class).invoke(economy, player));
    }

    private static void set(Player p, String stat, String value) {
        switch (stat) {
            case "health": p.setHealth(Double.parseDouble(value)); break;
            case "maxhealth": p.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(Double.parseDouble(value)); break;
            case "food": p.setFoodLevel(Integer.parseInt(value)); break;
            case "saturation": p.setSaturation(Float.parseFloat(value)); break;
            case "level": p.setLevel(Integer.parseInt(value)); break;
            case "exp": p.setExp(Float.parseFloat(value)); break;
            case "air": p.setRemainingAir(Integer.parseInt(value)); break;
            case "gamemode": p.setGameMode(GameMode.valueOf(value.toUpperCase())); break;
            case "flying": p.setFlying(Boolean.parseBoolean(value)); break;
            case "allowflight": p.setAllowFlight(Boolean.parseBoolean(value)); break;
            case "invulnerable": p.setInvulnerable(Boolean.parseBoolean(value)); break;
            case "op": p.setOp(Boolean.parseBoolean(value)); break;
            default: System.out.println("Unknown stat " + stat);
        }
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return item.getType() + (item.getAmount() > 1 ? " x" + item.getAmount() : "")
                + (meta != null && meta.hasDisplayName() ? " '" + ChatColor.stripColor(meta.getDisplayName()) + "'" : "");
    }

    private static void gui(Player player) {
        Inventory top = player.getOpenInventory().getTopInventory();
        System.out.println("GUI '" + ChatColor.stripColor(player.getOpenInventory().getTitle()) + "' (" + top.getSize() + " slots) of " + player.getName());
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item == null)
                continue;
            System.out.println("  [" + i + "] " + describe(item));
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasLore())
                meta.getLore().forEach(lore -> System.out.println("        " + ChatColor.stripColor(lore)));
        }
    }

    private static void state(Host host, Player p) {
        Location l = p.getLocation();
        System.out.println(p.getName() + " " + p.getUniqueId() + " at " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ());
        System.out.println("  health " + p.getHealth() + "/" + p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() + ", food " + p.getFoodLevel()
                + ", saturation " + p.getSaturation() + ", level " + p.getLevel() + ", exp " + p.getExp() + ", air " + p.getRemainingAir()
                + ", game mode " + p.getGameMode() + ", flying " + p.isFlying() + "/" + p.getAllowFlight() + ", invulnerable " + p.isInvulnerable());
        StringBuilder items = new StringBuilder("  inventory:");
        for (int i = 0; i < p.getInventory().getSize(); i++)
            if (p.getInventory().getItem(i) != null)
                items.append(" [").append(i).append("] ").append(describe(p.getInventory().getItem(i)));
        System.out.println(items);
        System.out.println("  effects: " + p.getActivePotionEffects() + ", bed spawn: " + p.getBedSpawnLocation());
        System.out.println("  permissions: " + host.getGrants(p));
        p.getSentPluginMessages().forEach(m -> System.out.println("  plugin message on " + m.channel() + ": "
                + new String(m.data(), StandardCharsets.UTF_8).replaceAll("\\p{Cntrl}", ".")));
    }
}
