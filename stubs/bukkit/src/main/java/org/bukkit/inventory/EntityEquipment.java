// Stand-in for the Bukkit API: an entity's armour and hand items.
package org.bukkit.inventory;

public interface EntityEquipment {
    ItemStack getItemInOffHand();
    void setItemInOffHand(ItemStack item);
    ItemStack getHelmet();
    void setHelmet(ItemStack item);
    ItemStack getChestplate();
    void setChestplate(ItemStack item);
    ItemStack getLeggings();
    void setLeggings(ItemStack item);
    ItemStack getBoots();
    void setBoots(ItemStack item);
    ItemStack[] getArmorContents();
    void setArmorContents(ItemStack[] items);
    void clear();
}
