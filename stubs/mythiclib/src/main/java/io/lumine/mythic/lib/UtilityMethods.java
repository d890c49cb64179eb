// Stand-in for MythicLib's UtilityMethods: the helpers the plugin uses.
package io.lumine.mythic.lib;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

import java.util.function.Consumer;
import java.util.logging.Level;

public class UtilityMethods {

    // "game-mode" or "Game Mode" -> "GAME_MODE"
    public static String enumName(String name) {
        return name.toUpperCase().replace('-', '_').replace(' ', '_');
    }

    // Milliseconds as "1d 2h 3m 4s", zero parts left out
    public static String formatDelay(long millis) {
        long seconds = millis / 1000;
        StringBuilder format = new StringBuilder();
        long[] amounts = {seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60};
        String[] units = {"d", "h", "m", "s"};
        for (int i = 0; i < amounts.length; i++)
            if (amounts[i] > 0)
                format.append(format.length() == 0 ? "" : " ").append(amounts[i]).append(units[i]);
        return format.length() == 0 ? "0s" : format.toString();
    }

    public static boolean isAir(ItemStack item) {
        return item == null || item.getType().isAir();
    }

    public static void debug(Plugin plugin, String prefix, String message) {
        plugin.getLogger().log(Level.FINE, "[" + prefix + "] " + message);
    }

    // A consumer that runs the given one on the main thread
    public static <T> Consumer<T> sync(Plugin plugin, Consumer<T> consumer) {
        return t -> Bukkit.getScheduler().runTask(plugin, () -> consumer.accept(t));
    }
}
