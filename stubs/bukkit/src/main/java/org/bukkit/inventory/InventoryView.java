// Stand-in for the Bukkit API: what a player has open: a top inventory over their own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top, bottom;
    private final HumanEntity player;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }
    public HumanEntity getPlayer() { return player; }
    public String getTitle() { return top.getTitle(); }

    public void close() {
        player.closeInventory();
    }
}
