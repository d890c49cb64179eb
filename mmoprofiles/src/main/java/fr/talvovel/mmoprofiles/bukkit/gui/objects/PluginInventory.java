package fr.talvovel.mmoprofiles.bukkit.gui.objects;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * Holder of a plugin GUI. PlayerListener hands it the clicks (already cancelled) and closes of
 * the inventories it holds.
 */
public interface PluginInventory extends InventoryHolder {
    void whenClicked(InventoryClickEvent event);

    void whenClosed(InventoryCloseEvent event);
}
