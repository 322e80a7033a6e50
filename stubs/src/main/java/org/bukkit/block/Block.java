// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** A block of the flat world: stone from the bottom up to y 63, air above. */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return y >= world.getMinHeight() && y < 64 ? Material.STONE : Material.AIR;
    }

    public Block getRelative(BlockFace face) {
        return new Block(world, x, y + face.dy, z);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
