/*
 * Snapshots a player's 41 item slots into one array and puts them back. Indices 0 to 35 are the
 * main inventory slots read by number, 36 to 39 hold the armor from boots up to helmet, and 40
 * holds the off-hand item. The array can also be rebuilt from ItemStackArray's base64 form.
 */
package fr.talvovel.mmoprofiles.bukkit.profile.data.inventory;

import java.util.Map;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class InventoryWrapper extends ItemStackArray {

    public static final int SIZE = 41;

    public InventoryWrapper() {
        super(SIZE);
    }

    @Deprecated
    public InventoryWrapper(Map<String, Object> old) {
        super(SIZE, old);
    }

    public InventoryWrapper(@NotNull String serialized) {
        super(SIZE, serialized);
    }

    public InventoryWrapper(@NotNull Player player) {
        super(SIZE);

        // Main inventory
        for (int j = 0; j < 36; j++)
            this.content[j] = player.getInventory().getItem(j);

        // Armor
        this.content[36] = player.getEquipment().getBoots();
        this.content[37] = player.getEquipment().getLeggings();
        this.content[38] = player.getEquipment().getChestplate();
        this.content[39] = player.getEquipment().getHelmet();

        // OffHand
        this.content[40] = player.getEquipment().getItemInOffHand();
    }

    /**
     * Each index here must match the Player constructor's layout. Stored strings keep slot numbers
     * as written, so reordering the indices would put restored items into the wrong slots.
     */
    public void apply(Player player) {
        // Main
        for (int j = 0; j < 36; j++)
            player.getInventory().setItem(j, content[j]);

        // Armor + OffHand
        player.getEquipment().setBoots(content[36]);
        player.getEquipment().setLeggings(content[37]);
        player.getEquipment().setChestplate(content[38]);
        player.getEquipment().setHelmet(content[39]);
        player.getEquipment().setItemInOffHand(content[40]);
    }
}
