package fr.talvovel.mmoprofiles.bukkit.gui.objects;

import fr.talvovel.mmoprofiles.bukkit.gui.objects.item.InventoryItem;
import fr.talvovel.mmoprofiles.bukkit.profile.ProfileListImpl;

import io.lumine.mythic.lib.UtilityMethods;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One player's view of an editable inventory. It holds the Bukkit inventory it opens, so clicks
 * and closes come back to it.
 */
public abstract class GeneratedInventory implements PluginInventory {
    private final EditableInventory editable;

    protected final ProfileListImpl playerData;
    protected final Player player;

    private Inventory inventory;

    public GeneratedInventory(ProfileListImpl playerData, EditableInventory editable) {
        this.playerData = playerData;
        this.player = playerData.getPlayer();
        this.editable = editable;
    }

    public EditableInventory getEditable() {
        return editable;
    }

    public ProfileListImpl getProfileList() {
        return playerData;
    }

    /**
     * @return The inventory last opened, or null before the first open()
     */
    public Inventory getInventoryOpened() {
        return inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Builds the inventory again, so it shows the current state, and opens it. If the player
     * already sees it (next or previous page), it is only redrawn: opening it anew would close it
     * first and hand that close to whenClosed.
     */
    public void open() {
        final boolean shown = inventory != null && player.getOpenInventory().getTopInventory() == inventory;
        if (shown)
            inventory.clear();
        else
            inventory = Bukkit.createInventory(this, editable.getSize(), applyNamePlaceholders(editable.getTitle()));

        for (InventoryItem<GeneratedInventory> item : editable.getItems()) {
            if (!item.isDisplayed(this))
                continue;

            // Items with one display per slot are given the slot index in their list.
            if (item.hasDifferentDisplay())
                for (int i = 0; i < item.getSlots().size(); i++)
                    inventory.setItem(item.getSlots().get(i), item.getDisplayedItem(this, i));
            else {
                final ItemStack stack = item.getDisplayedItem(this, 0);
                for (int slot : item.getSlots())
                    inventory.setItem(slot, stack);
            }
        }

        if (!shown)
            player.openInventory(inventory);
    }

    /**
     * Clicks outside this inventory, on an empty slot or on a slot of no displayed item are ignored.
     */
    @Override
    public void whenClicked(InventoryClickEvent event) {
        if (event.getRawSlot() >= inventory.getSize() || UtilityMethods.isAir(event.getCurrentItem()))
            return;

        for (InventoryItem<GeneratedInventory> item : editable.getItems())
            if (item.getSlots().contains(event.getRawSlot()) && item.isDisplayed(this)) {
                whenClicked(event, item);
                return;
            }
    }

    public abstract String applyNamePlaceholders(String text);

    public abstract void whenClicked(InventoryClickEvent event, InventoryItem item);
}
