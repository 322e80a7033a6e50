// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends Event implements Cancellable {
    private final Player player;
    private final Action action;
    private final Block block;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, Action action, Block block) {
        this.player = player;
        this.action = action;
        this.block = block;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return block;
    }

    @Override
    public boolean isCancelled() {
        // This is a plain flag that starts false; in Bukkit, a null clicked block makes this true
        // from the start.
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
