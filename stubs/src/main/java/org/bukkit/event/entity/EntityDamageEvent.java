// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
    public enum DamageCause {
        ENTITY_ATTACK, FALL, FIRE, FIRE_TICK, LAVA, DROWNING, VOID, SUICIDE, CUSTOM, CONTACT, PROJECTILE,
        STARVATION, BLOCK_EXPLOSION, ENTITY_EXPLOSION, MAGIC, WITHER, SUFFOCATION, LIGHTNING, POISON,
        FALLING_BLOCK
    }

    private final DamageCause cause;

    /**
     * Ignores damagee; Bukkit's event keeps it for getEntity().
     */
    public EntityDamageEvent(Entity damagee, DamageCause cause) {
        this.cause = cause;
    }

    public DamageCause getCause() {
        return cause;
    }
}
