/*
 * Base for GUI items whose name and lore need no values; ProfileListViewer subclasses it for page
 * buttons and slot states, overriding isDisplayed or getPlaceholders.
 */
package fr.talvovel.mmoprofiles.bukkit.gui.objects.item;

import fr.talvovel.mmoprofiles.bukkit.gui.objects.GeneratedInventory;

import org.bukkit.configuration.ConfigurationSection;

/**
 * An item with no placeholders of its own.
 */
public class SimpleItem<T extends GeneratedInventory> extends InventoryItem<T> {
    public SimpleItem(ConfigurationSection config) {
        super(config);
    }

    @Override
    public Placeholders getPlaceholders(T inv, int slot) {
        // A new set per call, so nothing registered during one display carries over to the next.
        return new Placeholders();
    }
}
