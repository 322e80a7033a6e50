// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A flat world holding its non-player entities. Every chunk is loaded unless unloaded; an
 * unloaded chunk keeps its persistent entities aside until it is loaded again.
 */
public class World {
    private final String name;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final List<Entity> stored = new ArrayList<>();
    private final Set<Long> unloaded = new HashSet<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Both height limits are fixed here; Bukkit gives each world its own.
     */
    public int getMaxHeight() {
        return 320;
    }

    public int getMinHeight() {
        return -64;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public List<Entity> getEntities() {
        // Players are never in this list, unlike Bukkit's getEntities.
        return new ArrayList<>(entities.values());
    }

    /** The entity with that id while it is in a loaded chunk, else null. */
    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public <T extends Entity> T spawn(Location at, Class<T> type) {
        return spawn(at, type, null);
    }

    /** Creates the entity, lets the function set it up, then adds it to the world. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<T> setup) {
        T e;
        try {
            e = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("cannot spawn " + type.getSimpleName(), ex);
        }
        return add(e, at, setup);
    }

    public Item dropItem(Location at, ItemStack item) {
        return add(new Item(item), at, null);
    }

    public Item dropItemNaturally(Location at, ItemStack item) {
        // Drops exactly at the location; Bukkit adds a small random offset.
        return dropItem(at, item);
    }

    private <T extends Entity> T add(T e, Location at, Consumer<T> setup) {
        e.teleport(at);
        if (setup != null) {
            setup.accept(e);
        }
        addEntity(e);
        return e;
    }

    /** Stand-in: puts an entity into this world (used by spawn and teleport). */
    public void addEntity(Entity e) {
        entities.put(e.getUniqueId(), e);
    }

    /** Stand-in: takes an entity out of this world, loaded or not (used by remove and teleport). */
    public void removeEntity(Entity e) {
        entities.remove(e.getUniqueId(), e);
        stored.remove(e);
    }

    public boolean isChunkLoaded(int cx, int cz) {
        // A chunk counts as loaded until unloadChunk, unlike a real world.
        return !unloaded.contains(key(cx, cz));
    }

    /** Takes the chunk's entities out; the persistent ones wait for loadChunk, the rest are gone. */
    public boolean unloadChunk(int cx, int cz) {
        if (!unloaded.add(key(cx, cz))) {
            return false;
        }
        for (Iterator<Entity> it = entities.values().iterator(); it.hasNext(); ) {
            Entity e = it.next();
            if (in(e, cx, cz)) {
                it.remove();
                if (e.isPersistent()) {
                    stored.add(e);
                }
            }
        }
        return true;
    }

    /** Puts the chunk's stored entities back and fires ChunkLoadEvent. */
    public boolean loadChunk(int cx, int cz) {
        if (!unloaded.remove(key(cx, cz))) {
            return false;
        }
        for (Iterator<Entity> it = stored.iterator(); it.hasNext(); ) {
            Entity e = it.next();
            if (in(e, cx, cz)) {
                it.remove();
                addEntity(e);
            }
        }
        Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(new Chunk(this, cx, cz)));
        return true;
    }

    private static boolean in(Entity e, int cx, int cz) {
        Location l = e.getLocation();
        return l.getBlockX() >> 4 == cx && l.getBlockZ() >> 4 == cz;
    }

    private static long key(int cx, int cz) {
        return ((long) cx << 32) ^ (cz & 0xffffffffL);
    }
}
