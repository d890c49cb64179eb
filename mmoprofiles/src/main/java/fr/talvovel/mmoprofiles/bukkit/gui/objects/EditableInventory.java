package fr.talvovel.mmoprofiles.bukkit.gui.objects;

import fr.talvovel.mmoprofiles.bukkit.MMOProfiles;
import fr.talvovel.mmoprofiles.bukkit.gui.objects.item.InventoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.Nullable;

/**
 * A GUI as configured in gui/<id>.yml: title, size and the items, each with its function.
 */
public abstract class EditableInventory {
    private final String id;
    private final List<InventoryItem> items = new ArrayList<>();

    private String title;
    private int size;

    public EditableInventory(String id) {
        this.id = id;
    }

    /**
     * @param function The item function, which is the section key unless the section names another
     * @return The item, or null to skip that section
     */
    @Nullable
    public abstract InventoryItem loadItem(String function, ConfigurationSection config);

    public void reload() {
        final FileConfiguration config = YamlConfiguration.loadConfiguration(new File(MMOProfiles.plugin.getDataFolder(), "gui/" + id + ".yml"));
        title = config.getString("title", id);
        size = config.getInt("size", 54);

        // An item that fails to load is left out with a warning; the rest of the GUI still loads.
        items.clear();
        final ConfigurationSection section = config.getConfigurationSection("items");
        if (section != null)
            for (String key : section.getKeys(false))
                try {
                    final ConfigurationSection itemConfig = section.getConfigurationSection(key);
                    final InventoryItem item = loadItem(itemConfig.getString("function", key), itemConfig);
                    if (item != null)
                        items.add(item);
                } catch (RuntimeException exception) {
                    MMOProfiles.plugin.getLogger().log(Level.WARNING, "Could not load item '" + key + "' from GUI '" + id + "': " + exception.getMessage());
                }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }

    public List<InventoryItem> getItems() {
        return items;
    }

    @Nullable
    public InventoryItem getByFunction(String function) {
        for (InventoryItem item : items)
            if (item.getFunction().equals(function))
                return item;
        return null;
    }
}
