// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.block;

public enum BlockFace {
    DOWN(-1);

    final int dy;

    BlockFace(int dy) {
        this.dy = dy;
    }
}
