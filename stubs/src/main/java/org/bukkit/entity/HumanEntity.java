// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

/**
 * Has one open inventory at a time; its own inventory counts as open when nothing else is.
 * Leaving an inventory (by opening another or closing) fires InventoryCloseEvent for it.
 */
public class HumanEntity extends Entity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private Inventory open;

    public HumanEntity(String name, UUID id) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Stand-in: the open (top) inventory, the own one when nothing else is open. */
    public Inventory getOpenTop() {
        return open == null ? inventory : open;
    }

    /**
     * No InventoryOpenEvent fires here, so opening cannot be cancelled.
     */
    public void openInventory(Inventory inv) {
        closeInventory();
        if (inv != inventory) {
            open = inv;
            inv.getViewers().add(this);
        }
    }

    public void closeInventory() {
        Inventory left = open;
        if (left != null) {
            open = null;
            left.getViewers().remove(this);
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(left));
        }
    }
}
