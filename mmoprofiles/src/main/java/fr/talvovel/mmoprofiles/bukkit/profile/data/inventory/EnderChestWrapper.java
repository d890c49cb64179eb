/*
 * Holds a fixed 27-slot copy of a player's ender chest. The Player constructor reads slot j of the
 * ender chest into index j, and apply writes index j back, so a snapshot can be restored to the
 * same player or another one, or rebuilt from the base64 string that ItemStackArray produces.
 */
package fr.talvovel.mmoprofiles.bukkit.profile.data.inventory;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class EnderChestWrapper extends ItemStackArray {

    public static final int SIZE = 27;

    public EnderChestWrapper() {
        super(SIZE);
    }

    @Deprecated
    public EnderChestWrapper(Map<String, Object> old) {
        super(SIZE, old);
    }

    public EnderChestWrapper(@NotNull String serialized) {
        super(SIZE, serialized);
    }

    public EnderChestWrapper(@NotNull Player player) {
        super(SIZE);

        for (int j = 0; j < SIZE; j++)
            this.content[j] = player.getEnderChest().getItem(j);
    }

    public void apply(Player player) {
        final Inventory inv = player.getEnderChest();

        for (int j = 0; j < SIZE; j++)
            inv.setItem(j, content[j]);
    }
}
