// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * A click at a raw slot of a view: raw slots below the top inventory's size are in it; the next
 * 27 are the clicker's main inventory slots 9-35, the last 9 its hotbar 0-8.
 */
public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity who;
    private final Inventory top;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity who, Inventory top, int rawSlot, ClickType click) {
        this.who = who;
        this.top = top;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public Inventory getInventory() {
        return top;
    }

    public Inventory getClickedInventory() {
        return rawSlot < 0 ? null : rawSlot < top.getSize() ? top : who.getInventory();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        int s = rawSlot - top.getSize();
        return s < 0 ? rawSlot : s < 27 ? s + 9 : s - 27;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
