// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.entity;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

/** An entity is valid while its world holds it in a loaded chunk. */
public class Entity {
    private final UUID id;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Set<String> flags = new TreeSet<>();
    private Location location;
    private String customName;
    private boolean persistent = true;

    public Entity() {
        this(UUID.randomUUID());
    }

    public Entity(UUID id) {
        this.id = id;
    }

    public UUID getUniqueId() {
        return id;
    }

    public boolean isValid() {
        World w = getWorld();
        return w != null && w.getEntity(id) == this;
    }

    public void remove() {
        World w = getWorld();
        if (w != null) {
            w.removeEntity(this);
        }
    }

    public Location getLocation() {
        // Null before the first teleport; a Bukkit entity always has a location.
        return location == null ? null : location.clone();
    }

    public World getWorld() {
        return location == null ? null : location.getWorld();
    }

    /** Moves the entity, into another world's entities too when it changes worlds. */
    public boolean teleport(Location to) {
        World old = getWorld();
        boolean held = old != null && old.getEntity(id) == this;
        location = to.clone();
        if (held && old != to.getWorld()) {
            old.removeEntity(this);
            to.getWorld().addEntity(this);
        }
        // Always true, and no teleport event fires; Bukkit can refuse.
        return true;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        flag("namevisible", visible);
    }

    /** Stand-in: the display settings that are on, e.g. "invisible", "marker", "namevisible". */
    public Set<String> flags() {
        return flags;
    }

    void flag(String name, boolean on) {
        if (on) {
            flags.add(name);
        } else {
            flags.remove(name);
        }
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /** Nothing moves here. */
    public void setVelocity(Vector velocity) {
    }
}
