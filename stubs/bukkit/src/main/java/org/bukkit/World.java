// Stand-in for the Bukkit API: a world (a concrete class here) with a spawn point and the blocks set in it (air elsewhere).
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;

public class World {
    private final String name;
    private Location spawn;
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();

    public World(String name) {
        this.name = name;
        this.spawn = new Location(this, 0, 64, 0);
    }

    public String getName() { return name; }
    public Location getSpawnLocation() { return spawn.clone(); }

    public boolean setSpawnLocation(Location location) {
        spawn = location.clone();
        spawn.setWorld(this);
        return true;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** Used by Block: the material at a position. */
    public Material typeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    /** Used by Block: sets the material at a position. */
    public void setTypeAt(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), type);
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
