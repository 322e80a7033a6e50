// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item; nothing picks it up. */
public class Item extends Entity {
    private final ItemStack item;

    public Item(ItemStack item) {
        this.item = item.clone();
    }

    public ItemStack getItemStack() {
        return item.clone();
    }
}
