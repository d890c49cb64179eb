// Stand-in for the Bukkit API: a click in an open inventory (slots of the top inventory here: raw slot = slot).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final int slot;
    private final ClickType click;
    private final ItemStack current;
    private boolean cancel;

    public InventoryClickEvent(InventoryView view, int slot, ClickType click) {
        super(view);
        this.slot = slot;
        this.click = click;
        // The item is read once, when the event is made, from the top inventory; Bukkit's
        // getCurrentItem reads the view's slot each time it is called, so a slot set again later
        // does not change what this returns.
        this.current = view.getTopInventory().getItem(slot);
    }

    public int getSlot() { return slot; }
    public int getRawSlot() { return slot; }
    public ClickType getClick() { return click; }
    public ItemStack getCurrentItem() { return current; }
    public HumanEntity getWhoClicked() { return transaction.getPlayer(); }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
