// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** Its display settings are kept as flags (see Entity.flags()). */
public class ArmorStand extends Entity {
    private ItemStack helmet;

    public void setVisible(boolean visible) {
        flag("invisible", !visible);
    }

    public void setGravity(boolean gravity) {
        flag("nogravity", !gravity);
    }

    public void setSmall(boolean small) {
        flag("small", small);
    }

    public void setBasePlate(boolean basePlate) {
        flag("noplate", !basePlate);
    }

    public void setArms(boolean arms) {
        flag("arms", arms);
    }

    public void setMarker(boolean marker) {
        flag("marker", marker);
    }

    public void setInvulnerable(boolean invulnerable) {
        flag("invulnerable", invulnerable);
    }

    public ItemStack getHelmet() {
        return helmet == null ? null : helmet.clone();
    }

    public void setHelmet(ItemStack item) {
        helmet = item == null ? null : item.clone();
    }
}
