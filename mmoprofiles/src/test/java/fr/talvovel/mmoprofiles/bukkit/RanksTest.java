/*
 * Checks that ranks unlocked by permission set how many profile slots a player gets, and that
 * locked slots name the rank that opens them.
 */
package fr.talvovel.mmoprofiles.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RanksTest extends ServerTest {
    private List<String> profileSlots(Player player) {
        final List<String> names = new ArrayList<>();
        // Slots 10 to 16: the six-slot maximum plus one slot beyond it.
        for (int slot = 10; slot <= 16; slot++)
            names.add(itemName(player, slot));
        return names;
    }

    private String lore(Player player, int slot) {
        return ChatColor.stripColor(String.join("\n", gui(player).getItem(slot).getItemMeta().getLore()));
    }

    // Default 2 slots, VIP 4, MVP 6; a rank without permission is skipped, so 6 slots stay the maximum
    @Test
    void slotsFollowTheRankPermissionAndLockedSlotsNameTheirRank() throws Exception {
        // Adds a rank named broken with 9 slots; the No slot still shown in slot 16 proves that it
        // is not counted.
        start("ranks.broken.slots", 9);
        Player player = join("Cid");
        assertEquals(List.of("New profile", "New profile", "Locked slot", "Locked slot", "Locked slot", "Locked slot", "No slot"), profileSlots(player));
        assertEquals("Unlocked with the VIP rank.", lore(player, 12));
        assertEquals("Unlocked with the MVP rank.", lore(player, 14));

        // The VIP permission shows on the next join, so the player quits and rejoins.
        host.grant(player, "mmoprofiles.rank.vip", true);
        host.quit(player);
        player = join("Cid");
        assertEquals(List.of("New profile", "New profile", "New profile", "New profile", "Locked slot", "Locked slot", "No slot"), profileSlots(player));
        assertEquals("Unlocked with the MVP rank.", lore(player, 14));
    }
}
