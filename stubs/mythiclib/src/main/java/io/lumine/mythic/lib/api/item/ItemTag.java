// Stand-in for MythicLib's ItemTag: a named value to keep on an item.
package io.lumine.mythic.lib.api.item;

public class ItemTag {
    private final String path;
    private final Object value;

    public ItemTag(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public String getPath() {
        return path;
    }

    public Object getValue() {
        return value;
    }
}
