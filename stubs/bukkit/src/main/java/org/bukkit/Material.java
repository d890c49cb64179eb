// Stand-in for the Bukkit API: a modest list of real material names.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, GRASS_BLOCK, DIRT, COBBLESTONE, SAND, GLASS, OAK_PLANKS, OAK_LOG, TORCH,
    CHEST, ENDER_CHEST, CRAFTING_TABLE, BEACON, WHITE_BED, RED_BED, RESPAWN_ANCHOR, OAK_SIGN,
    WHITE_WOOL, GREEN_WOOL, LIME_WOOL, RED_WOOL, GREEN_CONCRETE, RED_CONCRETE, LIME_DYE, GRAY_DYE, RED_DYE,
    WHITE_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE,
    PLAYER_HEAD, PAPER, BOOK, WRITABLE_BOOK, WRITTEN_BOOK, ARROW, BARRIER, COMPASS, CLOCK, MAP, NAME_TAG,
    DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, COAL, NETHER_STAR, ENDER_PEARL, EXPERIENCE_BOTTLE, TOTEM_OF_UNDYING,
    WOODEN_SWORD, IRON_SWORD, DIAMOND_SWORD, DIAMOND_PICKAXE, BOW, SHIELD,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    BREAD, APPLE, GOLDEN_APPLE, COOKED_BEEF, POTION;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    /**
     * Worked out from the name, so beds and WRITTEN_BOOK give 64 here, unlike Minecraft, where
     * beds stack to 1 and written books to 16.
     */
    public int getMaxStackSize() {
        return name().endsWith("_SWORD") || name().endsWith("_PICKAXE") || name().endsWith("_HELMET") || name().endsWith("_CHESTPLATE")
                || name().endsWith("_LEGGINGS") || name().endsWith("_BOOTS") || this == BOW || this == SHIELD || this == POTION
                || this == WRITABLE_BOOK || this == TOTEM_OF_UNDYING ? 1 : name().endsWith("_PEARL") || name().endsWith("_SIGN") ? 16 : 64;
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /** Like Bukkit: ignores case, a minecraft: prefix, and takes spaces or dashes for underscores. */
    public static Material matchMaterial(String name) {
        String filtered = name.toUpperCase(java.util.Locale.ROOT);
        if (filtered.startsWith("MINECRAFT:"))
            filtered = filtered.substring(10);
        return getMaterial(filtered.replaceAll("\\s+", "_").replace('-', '_'));
    }
}
