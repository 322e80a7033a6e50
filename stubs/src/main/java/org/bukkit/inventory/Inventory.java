// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

/** Slots of item stacks; an empty slot holds null. */
public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** Stand-in: the title given at creation. */
    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /** Stores a copy; null or air empties the slot. */
    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** A new array each call, holding the slots' stacks. */
    public ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }

    /** The slots that addItem fills, from 0. */
    protected int storageSize() {
        return items.length;
    }

    /**
     * Adds the stacks, first onto similar stacks up to the stack size, then into empty slots,
     * each in slot order. Returns what did not fit, by argument index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack s = stacks[i];
            if (s == null || s.getType() == Material.AIR) {
                continue;
            }
            int rest = s.getAmount();
            int max = s.getType().getMaxStackSize();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < storageSize() && rest > 0; slot++) {
                    ItemStack have = items[slot];
                    if (pass == 0 && have != null && have.isSimilar(s) && have.getAmount() < max) {
                        int put = Math.min(max - have.getAmount(), rest);
                        have.setAmount(have.getAmount() + put);
                        rest -= put;
                    } else if (pass == 1 && have == null) {
                        items[slot] = s.clone();
                        items[slot].setAmount(Math.min(max, rest));
                        rest -= items[slot].getAmount();
                    }
                }
            }
            if (rest > 0) {
                ItemStack l = s.clone();
                l.setAmount(rest);
                left.put(i, l);
            }
        }
        return left;
    }
}
