/*
 * Holds a clone of the given stack together with the clone's meta. name and lore change only that
 * meta, and build writes it into the clone and returns it, so the caller's stack is left
 * unchanged.
 */
package de.bravenia.graves.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds menu icons: a copy of the given item with a colourised name and lore.
 */
public class ItemBuilder {
    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(ItemStack item) {
        this.item = item.clone();
        // getItemMeta returns null for air, and each setter then skips quietly.
        this.meta = this.item.getItemMeta();
    }

    public ItemBuilder(Material material) {
        this(new ItemStack(material));
    }

    public ItemBuilder name(String name) {
        if (meta != null) meta.setDisplayName(XGraveVersion.colorize(name));
        return this;
    }

    public ItemBuilder lore(List<String> lore) {
        List<String> lines = new ArrayList<>();
        // Each line is colourised separately; a null list throws.
        for (String line : lore) {
            lines.add(XGraveVersion.colorize(line));
        }
        if (meta != null) meta.setLore(lines);
        return this;
    }

    public ItemStack build() {
        // Changes reach the item only here, so a builder without build changes nothing.
        if (meta != null) item.setItemMeta(meta);
        return item;
    }
}
