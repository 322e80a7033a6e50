// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** Type, amount and meta; travels by Java serialization. */
public class ItemStack implements Serializable, Cloneable {
    /**
     * Bukkit's ItemStack is not java.io.Serializable; its object streams carry it as
     * ConfigurationSerializable instead.
     */
    private static final long serialVersionUID = 1L;
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** The legacy data value is ignored. */
    public ItemStack(Material type, int amount, short damage) {
        this(type, amount);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of the meta; a fresh one (a SkullMeta for heads) when the item has none. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return type == Material.AIR ? null : type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta m) {
        meta = m == null || m.isEmpty() ? null : m.clone();
        return true;
    }

    /** Same type and equal meta; the amount may differ. */
    public boolean isSimilar(ItemStack o) {
        return o != null && type == o.type && Objects.equals(meta, o.meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.meta = meta == null ? null : meta.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta == null ? "" : " {" + meta + "}");
    }
}
