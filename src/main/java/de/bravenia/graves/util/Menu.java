package de.bravenia.graves.util;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Base of the inventory menus: the menu is the holder of its inventory, every click in it is
 * cancelled and runs the action set for that slot.
 */
public abstract class Menu<P extends Plugin> implements InventoryHolder {
    // The plugin instance the click listener is registered for; a new instance registers anew.
    private static Plugin listenerPlugin;

    protected final P plugin;
    protected final Player player;
    protected final Menu<?> parent;
    /**
     * Maps a slot to its action. A slot without an entry is still cancelled on click but does
     * nothing.
     */
    private final Map<Integer, ClickAction> actions = new HashMap<>();
    private Inventory inventory;

    protected Menu(P plugin, Player player, Menu<?> parent) {
        this.plugin = plugin;
        this.player = player;
        this.parent = parent;
    }

    public abstract String title();

    public abstract int size();

    protected abstract void build();

    protected void buildFrame() {
    }

    protected void set(int slot, ItemStack item) {
        set(slot, item, null);
    }

    protected void set(int slot, ItemStack item, ClickAction action) {
        // The inventory exists only after open() or during build(); calling set earlier fails.
        inventory.setItem(slot, item);
        if (action != null) {
            actions.put(slot, action);
        } else {
            actions.remove(slot);
        }
    }

    public void open() {
        // The static field means one click listener serves all menus of a plugin instance. A
        // reloaded plugin registers its own.
        if (listenerPlugin != plugin) {
            listenerPlugin = plugin;
            Bukkit.getPluginManager().registerEvents(new ClickListener(), plugin);
        }
        // Making the menu the holder is how ClickListener recognises menu inventories.
        inventory = Bukkit.createInventory(this, size(), XGraveVersion.colorize(title()));
        // Clearing first stops a reopened menu from keeping actions for slots that build() no
        // longer fills.
        actions.clear();
        build();
        player.openInventory(inventory);
    }

    /**
     * Rebuilds the open inventory in place.
     */
    public void refresh() {
        // The inventory stays the same object, so viewers see the new contents without reopening.
        inventory.clear();
        actions.clear();
        build();
    }

    /**
     * Opens another menu on the next tick, outside the click event that asked for it.
     */
    protected void openLater(final Menu<?> menu) {
        Bukkit.getScheduler().runTask(plugin, new Runnable() {
            @Override
            public void run() {
                menu.open();
            }
        });
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public interface ClickAction {
        void execute(InventoryClickEvent e);
    }

    public static class ClickListener implements Listener {
        @EventHandler
        public void onClick(InventoryClickEvent e) {
            if (!(e.getInventory().getHolder() instanceof Menu)) return;
            // Every click in a menu is cancelled, including clicks in the player's own inventory
            // below it, so no item can be taken or put in.
            e.setCancelled(true);
            Menu<?> menu = (Menu<?>) e.getInventory().getHolder();
            // Raw slots below size() are the menu. For a 27-slot menu, raw slot 27 and up are the
            // player's inventory and run no action.
            ClickAction action = e.getRawSlot() < menu.size() ? menu.actions.get(e.getRawSlot()) : null;
            if (action != null) action.execute(e);
        }
    }
}
