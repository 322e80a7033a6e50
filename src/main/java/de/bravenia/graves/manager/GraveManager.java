/*
 * Keeps the set of live graves in memory and ties each one to the world entities that show it, so
 * that clicks, chunk loads and periodic ticks can find the right grave. A grave is created on
 * death, given entities, indexed by its id and by each entity's id, and saved to storage when
 * saving is enabled. It leaves through removeGrave, which unindexes it, archives it if it still
 * holds items or XP, optionally drops its contents, and clears it. loadAll must run before the
 * other methods because it rebuilds both maps from storage, and tick is meant to be called
 * repeatedly to update graves and expire them.
 */
package de.bravenia.graves.manager;

import de.bravenia.graves.config.GravesConfig;
import de.bravenia.graves.model.Grave;
import de.bravenia.graves.storage.GraveArchiveStorage;
import de.bravenia.graves.storage.GraveStorage;
import de.bravenia.graves.util.XGraveVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class GraveManager {

    private final Plugin plugin;
    private final GravesConfig config;
    private final GraveStorage storage;
    private final GraveArchiveStorage archiveStorage;
    private final Logger logger;

    // Memory maps
    private final Map<UUID, Grave> graves = new ConcurrentHashMap<>();
    // Entity UUID -> Grave UUID reverse lookup
    private final Map<UUID, UUID> entityToGrave = new ConcurrentHashMap<>();

    public GraveManager(Plugin plugin, GravesConfig config, GraveStorage storage, GraveArchiveStorage archiveStorage, Logger logger) {
        this.plugin = plugin;
        this.config = config;
        this.storage = storage;
        this.archiveStorage = archiveStorage;
        this.logger = logger;
    }

    // ==========================================
    // LIFECYCLE & PERSISTENCE
    // ==========================================

    public void loadAll() {
        // Both maps are cleared first so a second load does not keep graves or entity links from
        // the previous one.
        graves.clear();
        entityToGrave.clear();
        
        // Load historical archive
        archiveStorage.load();

        // Graves are indexed before cleanupOrphanedEntities runs; with an empty map that sweep
        // would delete every tagged grave entity in the world.
        List<Grave> loaded = storage.load();
        
        for (Grave grave : loaded) {
            graves.put(grave.getId(), grave);
            registerGraveEntities(grave);
        }
        logger.info("[BorderMC-Graves] " + graves.size() + " Graeber erfolgreich geladen.");
        
        // Clean up any grave entities whose grave was not loaded
        cleanupOrphanedEntities();

        // Spawn entities immediately for active player graves
        for (Grave grave : graves.values()) {
            // Entities are registered again after spawning so that any entity ids set by
            // spawnEntities also resolve through entityToGrave.
            grave.spawnEntities(config);
            registerGraveEntities(grave);
        }
    }

    /**
     * Writes every grave still in memory plus the archive; create and remove call this after each
     * change when saving is enabled.
     */
    public void saveAll() {
        storage.save(graves.values());
        archiveStorage.save();
    }

    // ==========================================
    // GRAVE CREATION & REMOVAL
    // ==========================================

    public Grave createGrave(Player player, Location deathLocation, List<ItemStack> items, int storedXP) {
        // Enforce per-player grave limits
        int limit = getPlayerGraveLimit(player);
        // A limit of zero or less, including the bypass value -1, skips trimming entirely.
        if (limit > 0) {
            List<Grave> playerGraves = getGravesByPlayer(player.getUniqueId());
            // Remove the oldest graves if the player is already at their limit
            while (playerGraves.size() >= limit && !playerGraves.isEmpty()) {
                // getGravesByPlayer sorts newest first, so the last element is the oldest grave;
                // with limit 3 and three graves, one is removed here to make room for the new one.
                Grave oldest = playerGraves.get(playerGraves.size() - 1);
                removeGrave(oldest, config.isDropItems(), "Grave-Limit erreicht");
                // The local list is trimmed by hand because removeGrave only changes the manager's
                // map, not this copy, and the loop would otherwise never end.
                playerGraves.remove(playerGraves.size() - 1);
            }
        }

        // Snap player yaw to multiples of 90 degrees when rotate-head-360 is false
        float yaw = player.getLocation().getYaw();
        if (!config.isRotateHead360()) {
            // Rounds to the nearest quarter turn, for example a yaw of 130 gives 130/90 ≈ 1.44,
            // rounded to 1, so 90; a yaw of -100 gives -90.
            yaw = Math.round(yaw / 90.0f) * 90.0f;
        }

        UUID graveId = UUID.randomUUID();
        Grave grave = new Grave(
                graveId,
                deathLocation,
                player.getUniqueId(),
                player.getName(),
                items,
                storedXP,
                System.currentTimeMillis(),
                null,
                yaw
        );

        // Indexed before spawning so the grave is already known when its entities exist.
        graves.put(graveId, grave);

        // Spawn the grave's entities
        grave.spawnEntities(config);
        registerGraveEntities(grave);

        // Save immediately
        if (config.isSaveGravesEnabled()) {
            saveAll();
        }

        return grave;
    }

    public void removeGrave(Grave grave, boolean dropItems) {
        removeGrave(grave, dropItems, "Manuell/Abgeholt");
    }

    /**
     * Repeated calls on the same grave do nothing because of the isRemoved check, so the expiry,
     * limit and restore paths may all reach here without double drops or double archiving.
     */
    public void removeGrave(Grave grave, boolean dropItems, String archiveReason) {
        if (grave == null || grave.isRemoved()) return;

        // Unregister grave and entity mapping
        graves.remove(grave.getId());
        unregisterGraveEntities(grave);

        // Take a snapshot of items before destruction
        ItemStack[] itemsSnapshot = grave.getGui().getContents().clone();
        
        // Mark as removed so any running events know to ignore it
        grave.markRemoved();

        // Save to permanent history archive if it contains items or XP
        if (grave.countItems() > 0 || grave.getStoredXP() > 0) {
            // Archiving runs before the GUI is cleared and before stored XP is zeroed below, so
            // the archive sees the grave's full contents.
            archiveStorage.archiveGrave(grave, archiveReason);
        }

        // Drop items if configured
        if (dropItems) {
            // The offset moves the drop point to the centre of the grave's block.
            Location dropLoc = grave.getLocation().clone().add(0.5, 0.5, 0.5);
            World world = dropLoc.getWorld();
            if (world != null) {
                for (ItemStack is : itemsSnapshot) {
                    if (!XGraveVersion.isAir(is)) {
                        Item itemDrop = world.dropItem(dropLoc, is);
                        if (config.isDroppedItemVelocity()) {
                            // Each item gets a small random push: sideways between -0.125 and
                            // 0.125 on X and Z, and upward between 0.20 and 0.35.
                            Vector vel = new Vector(
                                (Math.random() - 0.5) * 0.25,
                                0.20 + (Math.random() * 0.15),
                                (Math.random() - 0.5) * 0.25
                            );
                            itemDrop.setVelocity(vel);
                        } else {
                            // Without an explicit zero velocity the world would apply its own
                            // random scatter to the dropped item.
                            itemDrop.setVelocity(new Vector(0, 0, 0));
                        }
                    }
                }
                
                // Spawn stored XP if any
                if (grave.getStoredXP() > 0) {
                    world.spawn(dropLoc, ExperienceOrb.class, orb -> orb.setExperience(grave.getStoredXP()));
                    // Zeroed after spawning the orb so the same XP cannot be handed out a second
                    // time from this grave.
                    grave.setStoredXP(0);
                }
            }
        }

        // Clear inventory items
        grave.getGui().clear();

        // Save
        if (config.isSaveGravesEnabled()) {
            saveAll();
        }
    }

    // ==========================================
    // ENTITY LINKING & LOOKUP
    // ==========================================

    public void registerGraveEntities(Grave grave) {
        // Each non-null entity id, plus every hologram id, maps back to this grave's id;
        // unregisterGraveEntities mirrors these same three sources.
        if (grave.getHeadEntityUuid() != null) {
            entityToGrave.put(grave.getHeadEntityUuid(), grave.getId());
        }
        if (grave.getInteractionEntityUuid() != null) {
            entityToGrave.put(grave.getInteractionEntityUuid(), grave.getId());
        }
        for (UUID holoUuid : grave.getHologramEntityUuids()) {
            entityToGrave.put(holoUuid, grave.getId());
        }
    }

    public void unregisterGraveEntities(Grave grave) {
        if (grave.getHeadEntityUuid() != null) {
            entityToGrave.remove(grave.getHeadEntityUuid());
        }
        if (grave.getInteractionEntityUuid() != null) {
            entityToGrave.remove(grave.getInteractionEntityUuid());
        }
        for (UUID holoUuid : grave.getHologramEntityUuids()) {
            entityToGrave.remove(holoUuid);
        }
    }

    /**
     * Tries the in-memory link first, then falls back to the grave id stored in the entity's
     * persistent data; a malformed stored id is swallowed and yields null, as does a grave that is
     * missing or marked removed.
     */
    public Grave getGraveByEntity(Entity entity) {
        if (entity == null) return null;

        // Direct map lookup
        UUID graveId = entityToGrave.get(entity.getUniqueId());
        if (graveId != null) {
            Grave g = graves.get(graveId);
            if (g != null && !g.isRemoved()) return g;
        }

        // Fallback: PersistentDataContainer lookups
        if (entity.getPersistentDataContainer().has(Grave.KEY_GRAVE_ID, PersistentDataType.STRING)) {
            String idStr = entity.getPersistentDataContainer().get(Grave.KEY_GRAVE_ID, PersistentDataType.STRING);
            try {
                UUID id = UUID.fromString(idStr);
                Grave g = graves.get(id);
                if (g != null && !g.isRemoved()) {
                    // Caching here means later lookups for this entity take the fast path.
                    entityToGrave.put(entity.getUniqueId(), id); // cache it
                    return g;
                }
            } catch (Exception ignored) {}
        }

        return null;
    }

    /**
     * Compares block X and Z within one block and raw Y within 2.5; a grave at block (10, 64, 10)
     * matches location (11, 66.4, 9). The first match in map order is returned, which is
     * unspecified when graves overlap.
     */
    public Grave getGraveAt(Location location) {
        if (location == null || location.getWorld() == null) return null;
        for (Grave g : graves.values()) {
            if (g.isRemoved()) continue;
            Location gl = g.getLocation();
            if (gl.getWorld() != null && gl.getWorld().equals(location.getWorld())) {
                // Check if the grave is within one block horizontally and 2.5 blocks vertically
                if (Math.abs(gl.getBlockX() - location.getBlockX()) <= 1 &&
                    Math.abs(gl.getBlockZ() - location.getBlockZ()) <= 1 &&
                    Math.abs(gl.getY() - location.getY()) <= 2.5) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * Returns false without changing anything when the grave is gone or the player is offline;
     * otherwise items, armor and XP move to the player and the grave is removed without dropping
     * items.
     */
    public boolean restoreActiveGraveToPlayer(Grave grave, Player player) {
        if (grave == null || grave.isRemoved() || player == null || !player.isOnline()) return false;

        ItemStack[] contents = grave.getGui().getContents();
        PlayerInventory inv = player.getInventory();

        // 1. If player currently has a shulker head helmet, clear it
        if (isShulkerHead(inv.getHelmet())) {
            inv.setHelmet(null);
        }

        // 2. Equip armor pieces first into free slots, when auto-equip-armor is on
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (XGraveVersion.isAir(item)) continue;
            
            // Filter out any shulker heads inside the inventory
            if (isShulkerHead(item)) {
                contents[i] = null;
                continue;
            }
            if (!config.isAutoEquipArmor()) continue;

            String typeName = item.getType().name();
            boolean equipped = false;

            // Matching is by material name suffix, and a shulker head worn in the helmet slot
            // counts as a free slot; each item fills at most the first free slot whose suffix
            // fits.
            if ((inv.getHelmet() == null || isShulkerHead(inv.getHelmet())) && typeName.endsWith("_HELMET")) {
                inv.setHelmet(item);
                equipped = true;
            } else if (inv.getChestplate() == null && (typeName.endsWith("_CHESTPLATE") || item.getType() == Material.ELYTRA)) {
                inv.setChestplate(item);
                equipped = true;
            } else if (inv.getLeggings() == null && typeName.endsWith("_LEGGINGS")) {
                inv.setLeggings(item);
                equipped = true;
            } else if (inv.getBoots() == null && typeName.endsWith("_BOOTS")) {
                inv.setBoots(item);
                equipped = true;
            }

            if (equipped) {
                // Clearing the slot keeps the second pass from adding the same item to the
                // inventory again.
                contents[i] = null; // Item has been separated and put in player's equip slots
            }
        }

        // 3. Do a standard addItem leftover distribution for other non-air, non-null, non-shulker items
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (XGraveVersion.isAir(item) || isShulkerHead(item)) continue;

            // addItem returns whatever did not fit, and those stacks are dropped at the player's
            // feet so nothing is lost when the inventory is full.
            HashMap<Integer, ItemStack> leftover = inv.addItem(item);
            if (!leftover.isEmpty()) {
                for (ItemStack drop : leftover.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), drop);
                }
            }
            contents[i] = null;
        }

        // 4. Return the stored XP to the player's experience bar
        if (grave.getStoredXP() > 0) {
            player.giveExp(grave.getStoredXP());
            grave.setStoredXP(0);
        }

        // 5. Remove the grave and its entities and archive it
        removeGrave(grave, false, "Direkt wiederhergestellt an " + player.getName());

        return true;
    }

    /**
     * An item counts only if it is the skull material and its display name contains "Shulker
     * Head"; a plain skull or an unnamed head returns false.
     */
    public static boolean isShulkerHead(ItemStack is) {
        if (is == null || is.getType() != XGraveVersion.SKULL_MAT) return false;
        if (is.hasItemMeta() && is.getItemMeta().hasDisplayName()) {
            String name = is.getItemMeta().getDisplayName();
            if (name != null && name.contains("Shulker Head")) return true;
        }
        return false;
    }

    public Grave getGrave(UUID graveId) {
        return graves.get(graveId);
    }

    /**
     * Graves marked removed are skipped; the newest-first order is what createGrave relies on to
     * find the oldest grave.
     */
    public List<Grave> getGravesByPlayer(UUID playerUuid) {
        List<Grave> list = new ArrayList<>();
        for (Grave g : graves.values()) {
            if (!g.isRemoved() && g.getOwnerUUID().equals(playerUuid)) {
                list.add(g);
            }
        }
        // Sort graves by spawn time, newest first
        list.sort((a, b) -> Long.compare(b.getSpawnedTime(), a.getSpawnedTime()));
        return list;
    }

    public Collection<Grave> getAllGraves() {
        // The returned collection is a read-only view backed by the map, so it reflects later
        // additions and removals.
        return Collections.unmodifiableCollection(graves.values());
    }

    // ==========================================
    // TICK & CLEANUP
    // ==========================================

    public void tick() {
        // Removing through the iterator, and calling removeGrave mid-loop, is allowed because
        // ConcurrentHashMap iterators are weakly consistent and do not throw on concurrent change.
        Iterator<Grave> it = graves.values().iterator();
        while (it.hasNext()) {
            Grave grave = it.next();
            if (grave.isRemoved()) {
                it.remove();
                continue;
            }

            // Tick updates if the grave's chunk is loaded
            Location loc = grave.getLocation();
            // Shifting a block coordinate right by four gives its chunk coordinate, rounding down
            // for negatives, for example block -17 lies in chunk -2.
            if (loc.getWorld() != null && loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                // Only graves in loaded chunks are updated, while the expiry check below runs for
                // every grave whether or not its chunk is loaded.
                grave.tick(config);
                // Ensure new holograms spawned are registered
                registerGraveEntities(grave);
            }

            // Check despawn expiration
            if (grave.isExpired(config.getDespawnTimeSeconds())) {
                removeGrave(grave, config.isDropItems(), "Abgelaufen (Zeitlimit erreicht)");
            }
        }
    }

    /**
     * Every entity in every loaded world that carries a grave-id tag is removed unless that id
     * belongs to a grave in memory; a tag that fails to parse as a UUID also causes removal.
     */
    public void cleanupOrphanedEntities() {
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getPersistentDataContainer().has(Grave.KEY_GRAVE_ID, PersistentDataType.STRING)) {
                    String idStr = entity.getPersistentDataContainer().get(Grave.KEY_GRAVE_ID, PersistentDataType.STRING);
                    try {
                        UUID id = UUID.fromString(idStr);
                        if (!graves.containsKey(id)) {
                            // Orphaned entity! Remove it.
                            entity.remove();
                        }
                    } catch (Exception e) {
                        // Invalid UUID format? Remove to be safe.
                        entity.remove();
                    }
                }
            }
        }
    }

    // Called when a chunk is loaded to find and spawn any graves inside
    public void onChunkLoad(Chunk chunk) {
        // A grave matches when its world equals the chunk's and its block coordinates shifted by
        // four equal the chunk's X and Z.
        for (Grave grave : graves.values()) {
            if (grave.isRemoved()) continue;
            Location loc = grave.getLocation();
            if (loc.getWorld() != null && loc.getWorld().equals(chunk.getWorld()) &&
                loc.getBlockX() >> 4 == chunk.getX() && loc.getBlockZ() >> 4 == chunk.getZ()) {
                
                // Spawn entities if they aren't spawned yet
                grave.spawnEntities(config);
                registerGraveEntities(grave);
            }
        }
    }

    // Checks permission sampledev.graves.limit.<amount>
    private int getPlayerGraveLimit(Player player) {
        // The bypass permission wins over any numeric limit.
        if (player.hasPermission("sampledev.graves.bypass")) {
            return -1; // Unlimited
        }
        // Scans from 100 down, so the highest granted number wins; a player holding both limit.3
        // and limit.5 gets 5, and numbers above 100 are never checked.
        for (int i = 100; i >= 1; i--) {
            if (player.hasPermission("sampledev.graves.limit." + i)) {
                return i;
            }
        }
        return config.getGraveLimit(); // Fallback to default config limit
    }

    public GravesConfig getConfig() {
        return config;
    }

    public GraveArchiveStorage getArchiveStorage() {
        return archiveStorage;
    }
}
