package fr.talvovel.mmoprofiles.bukkit.gui.objects.item;

import fr.talvovel.mmoprofiles.bukkit.gui.objects.GeneratedInventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item of a GUI, read from its section: function, slots, material, name and lore. The name
 * and lore go through the item's placeholders and color codes.
 */
public abstract class InventoryItem<T extends GeneratedInventory> {
    private final String function;
    private final List<Integer> slots;
    private final Material material;
    private final String name;
    private final List<String> lore;

    public InventoryItem(ConfigurationSection config) {
        function = config.getString("function", config.getName());
        slots = config.getIntegerList("slots");
        material = Objects.requireNonNull(Material.matchMaterial(config.getString("material", "")), "Invalid material '" + config.getString("material") + "'");
        name = config.getString("name");
        lore = config.getStringList("lore");
    }

    public String getFunction() {
        return function;
    }

    public List<Integer> getSlots() {
        return slots;
    }

    public boolean isDisplayed(T inv) {
        return true;
    }

    /**
     * When true, getDisplayedItem is called once for every slot of the item.
     */
    public boolean hasDifferentDisplay() {
        return false;
    }

    /**
     * @param slot Index of the slot in this item's slot list
     */
    public abstract Placeholders getPlaceholders(T inv, int slot);

    public ItemStack getDisplayedItem(T inv, int slot) {
        final Player player = inv.getProfileList().getPlayer();
        final Placeholders placeholders = getPlaceholders(inv, slot);
        final ItemStack item = new ItemStack(material);
        final ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (name != null)
                meta.setDisplayName(color(placeholders.apply(player, name)));
            final List<String> lines = new ArrayList<>();
            for (String line : lore)
                lines.add(color(placeholders.apply(player, line)));
            meta.setLore(lines);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
