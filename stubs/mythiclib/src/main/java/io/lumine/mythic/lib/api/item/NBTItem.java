// Stand-in for MythicLib's NBTItem: reads and writes an item's tags, kept in its meta's custom tags.
package io.lumine.mythic.lib.api.item;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class NBTItem {
    private final ItemStack item;
    private final ItemMeta meta;

    private NBTItem(ItemStack item) {
        this.item = item;
        this.meta = item == null ? null : item.getItemMeta();
    }

    public static NBTItem get(ItemStack item) {
        return new NBTItem(item == null ? null : item.clone());
    }

    public NBTItem addTag(ItemTag... tags) {
        for (ItemTag tag : tags)
            meta.getCustomTags().put(tag.getPath(), tag.getValue());
        return this;
    }

    public boolean hasTag(String path) {
        return meta != null && meta.getCustomTags().containsKey(path);
    }

    // 0 when the item lacks the tag
    public int getInteger(String path) {
        Object value = meta == null ? null : meta.getCustomTags().get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    // A copy of the item with the tags added
    public ItemStack toItem() {
        item.setItemMeta(meta);
        return item;
    }
}
