// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** 41 slots: 0-35 main (addItem fills only these), 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off-hand. */
public class PlayerInventory extends Inventory {
    public PlayerInventory(HumanEntity owner) {
        super(owner, 41, "Inventory");
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    public int getHeldItemSlot() {
        // This is always 0 here; Bukkit returns the selected hotbar slot, 0 to 8.
        return 0;
    }

    public ItemStack getBoots() {
        return getItem(36);
    }

    public void setBoots(ItemStack item) {
        setItem(36, item);
    }

    public ItemStack getLeggings() {
        return getItem(37);
    }

    public void setLeggings(ItemStack item) {
        setItem(37, item);
    }

    public ItemStack getChestplate() {
        return getItem(38);
    }

    public void setChestplate(ItemStack item) {
        setItem(38, item);
    }

    public ItemStack getHelmet() {
        return getItem(39);
    }

    public void setHelmet(ItemStack item) {
        setItem(39, item);
    }
}
