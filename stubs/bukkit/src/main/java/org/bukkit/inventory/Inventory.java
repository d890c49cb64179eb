// Stand-in for the Bukkit API: an inventory (a concrete class here): slots, holder, title and viewers.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.HumanEntity;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    protected final ItemStack[] items;
    private final List<HumanEntity> viewers = new CopyOnWriteArrayList<>();

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    /** The title the inventory was created with (Bukkit keeps it on the view). */
    public String getTitle() { return title; }
    /** The live list of the players looking at this inventory. */
    public List<HumanEntity> getViewers() { return viewers; }

    /** The item in a slot, or null when it is empty. */
    public ItemStack getItem(int index) {
        return items[index];
    }

    /** A copy of the item is kept; null or air empties the slot. */
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length)
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++)
            setItem(i, i < contents.length ? contents[i] : null);
    }

    public ItemStack[] getStorageContents() {
        return getContents();
    }

    public void clear() {
        for (int i = 0; i < items.length; i++)
            setItem(i, null);
    }

    public void clear(int index) {
        setItem(index, null);
    }

    /** Fills similar stacks up to their stack size, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        int storage = getStorageContents().length;
        for (int j = 0; j < stacks.length; j++) {
            ItemStack rest = stacks[j].clone();
            int max = rest.getType().getMaxStackSize();
            for (int i = 0; i < storage && rest.getAmount() > 0; i++) {
                if (items[i] == null) {
                    int moved = Math.min(max, rest.getAmount());
                    items[i] = rest.clone();
                    items[i].setAmount(moved);
                    rest.setAmount(rest.getAmount() - moved);
                } else if (items[i].isSimilar(rest) && items[i].getAmount() < max) {
                    int moved = Math.min(max - items[i].getAmount(), rest.getAmount());
                    items[i].setAmount(items[i].getAmount() + moved);
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            if (rest.getAmount() > 0)
                left.put(j, rest);
        }
        return left;
    }
}
