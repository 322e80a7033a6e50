/*
 * Sends a player's right-click on a grave block or grave entity to use, which refuses a stranger,
 * gives a sneaking player everything at once, or opens the grave's inventory. Both click handlers
 * cancel the event first, so the block or entity does nothing of its own. Closing a grave
 * inventory that holds no items removes the grave when that setting is on. Each chunk load is
 * passed on to the manager.
 */
package de.bravenia.graves.listeners;

import de.bravenia.graves.config.GravesConfig;
import de.bravenia.graves.manager.GraveManager;
import de.bravenia.graves.model.Grave;
import de.bravenia.graves.util.XGraveVersion;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Opens or picks up a grave on right-click, removes an emptied grave when its inventory closes
 * and brings a grave's entities back when its chunk loads.
 */
public class GraveInteractListener implements Listener {

    private final GraveManager graveManager;
    /**
     * Fetched once from the manager in the constructor; every handler reads its settings through
     * this reference.
     */
    private final GravesConfig config;

    public GraveInteractListener(GraveManager graveManager) {
        this.graveManager = graveManager;
        this.config = graveManager.getConfig();
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Left-clicks and clicks into the air pass through untouched, and the null check guards
        // the location lookup below.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) return;
        Grave grave = graveManager.getGraveAt(event.getClickedBlock().getLocation());
        if (grave != null) {
            event.setCancelled(true);
            use(event.getPlayer(), grave);
        }
    }

    @EventHandler
    public void onInteractEntity(PlayerInteractAtEntityEvent event) {
        // A null result means the entity belongs to no grave, so the event is left as it is.
        Grave grave = graveManager.getGraveByEntity(event.getRightClicked());
        if (grave != null) {
            event.setCancelled(true);
            use(event.getPlayer(), grave);
        }
    }

    private void use(Player player, Grave grave) {
        // Owners are matched by UUID, so a renamed player still counts as the owner.
        boolean own = player.getUniqueId().equals(grave.getOwnerUUID());
        if (config.isInteractOnlyOwn() && !own) {
            player.sendMessage(GravesConfig.parseColor(config.getInteractNotYourGrave()));
            return;
        }
        // Sneaking takes everything at once; with instant-pickup-only-own others open it instead.
        if (player.isSneaking() && config.isEnableInstantPickup() && (own || !config.isInstantPickupOnlyOwn())) {
            // If the pickup lock is already held, this click does nothing at all: no restore and
            // no inventory.
            if (grave.tryLockPickup()) {
                try {
                    if (graveManager.restoreActiveGraveToPlayer(grave, player)) {
                        XGraveVersion.playSound(player, "ENTITY_PLAYER_LEVELUP", "LEVEL_UP", 1.0f, 1.0f);
                    }
                } finally {
                    // Released in finally so an exception during the restore cannot leave the
                    // grave locked.
                    grave.unlockPickup();
                }
            }
            return;
        }
        // The grave's own inventory is opened rather than a copy, and GraveStorage saves from it,
        // so items taken out here leave the grave.
        player.openInventory(grave.getGui());
        XGraveVersion.playSound(player, "BLOCK_CHEST_OPEN", "CHEST_OPEN", 0.8f, 1.0f);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!config.isDespawnWhenEmpty()) return;
        for (Grave grave : graveManager.getAllGraves()) {
            // The closed inventory must be this very grave object, compared by identity. Graves
            // already removed are skipped so none is removed twice.
            if (grave.getGui() == event.getInventory() && !grave.isRemoved() && grave.countItems() == 0) {
                // Dropping spawns the stored XP as an orb; there are no items left to drop.
                graveManager.removeGrave(grave, true);
                // Stops at the first matching grave.
                return;
            }
        }
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        graveManager.onChunkLoad(event.getChunk());
    }
}
