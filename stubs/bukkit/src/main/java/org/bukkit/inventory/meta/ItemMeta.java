// Stand-in for the Bukkit API: item meta (a concrete class here): display name, lore, and a map of custom
// tags that stands for the item's NBT (read and written by the MythicLib stand-in's NBTItem).
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ItemMeta implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private String displayName;
    private ArrayList<String> lore;
    private LinkedHashMap<String, Object> customTags = new LinkedHashMap<>();

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLore() { return lore != null; }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    /** Stand-in for NBT: the live tag map of this meta, copied with it. */
    public Map<String, Object> getCustomTags() {
        return customTags;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.customTags = new LinkedHashMap<>(customTags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemMeta)) return false;
        ItemMeta m = (ItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && customTags.equals(m.customTags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customTags);
    }

    @Override
    public String toString() {
        return "ItemMeta{name=" + displayName + ", lore=" + lore + ", tags=" + customTags + "}";
    }
}
