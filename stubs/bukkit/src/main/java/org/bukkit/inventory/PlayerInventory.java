// Stand-in for the Bukkit API: a player's inventory (a concrete class here). Slots 0-35 storage (0-8 hotbar),
// 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand, as in Bukkit.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory implements EntityEquipment {
    public PlayerInventory(Player owner) {
        super(owner, 41, "Inventory");
    }

    @Override
    public Player getHolder() {
        return (Player) super.getHolder();
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(items, 0, 36);
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(items, 36, 40);
    }

    /**
     * Elements past the fourth are ignored; the server's Bukkit implementation rejects an array of
     * more than four.
     */
    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++)
            setItem(36 + i, i < armor.length ? armor[i] : null);
    }

    public ItemStack getItemInOffHand() { return orAir(getItem(40)); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    public ItemStack getHelmet() { return getItem(39); }
    public void setHelmet(ItemStack item) { setItem(39, item); }
    public ItemStack getChestplate() { return getItem(38); }
    public void setChestplate(ItemStack item) { setItem(38, item); }
    public ItemStack getLeggings() { return getItem(37); }
    public void setLeggings(ItemStack item) { setItem(37, item); }
    public ItemStack getBoots() { return getItem(36); }
    public void setBoots(ItemStack item) { setItem(36, item); }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
