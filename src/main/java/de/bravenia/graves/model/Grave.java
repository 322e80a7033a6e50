/*
 * Keeps a dead player's items in a 54-slot inventory plus stored XP, and shows the grave in the
 * world as an invisible small armor stand wearing a skull with a stack of name-tag armor stands
 * above it. spawnEntities reattaches or creates the head stand and then builds the hologram. tick
 * turns the head and refreshes the hologram text. markRemoved sets the removed flag, closes open
 * views and deletes the stands, after which spawnEntities, tick and updateHologram do nothing.
 * Stands are tracked both as live objects and as UUIDs, so they can be found again once the cached
 * objects go invalid, and pickup is guarded by a synchronized flag.
 */
package de.bravenia.graves.model;

import de.bravenia.graves.config.GravesConfig;
import de.bravenia.graves.util.XGraveVersion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

public class Grave {
   /**
    * Tags every stand this class spawns with the grave id string; stays null on servers without
    * NamespacedKey, and then no tag is written.
    */
   public static final NamespacedKey KEY_GRAVE_ID;
   /**
    * Marks the head stand with the value "head"; it is written only next to KEY_GRAVE_ID.
    */
   public static final NamespacedKey KEY_GRAVE_PART;
   private final UUID id;
   private final Location location;
   private final UUID ownerUUID;
   private final String playerName;
   private final Inventory gui;
   private int storedXP;
   private final long spawnedTime;
   private final String texture;
   /**
    * Lets spawnEntities and removeEntities find the head stand again through getEntityByUuid when
    * the cached headEntity is null or no longer valid.
    */
   private UUID headEntityUuid;
   private final List<UUID> hologramEntityUuids = new ArrayList<>();
   private transient ArmorStand headEntity;
   private final transient List<ArmorStand> hologramEntities = new ArrayList<>();
   /**
    * Yaw in degrees, advanced by tick and reduced modulo 360 there; it is also the yaw a newly
    * spawned head starts with.
    */
   private float currentRotation;
   private boolean removed = false;
   /**
    * Pickup flag; tryLockPickup and unlockPickup change it under the object lock, while
    * setPickingUp writes it directly.
    */
   private volatile boolean pickingUp = false;

   // NamespacedKey does not exist on older server versions; the keys stay null there
   static {
      NamespacedKey idKey = null;
      NamespacedKey partKey = null;
      try {
         // If the class is absent this throws and both keys stay null; catching Throwable also
         // covers linkage errors.
         Class.forName("org.bukkit.NamespacedKey");
         idKey = new NamespacedKey("example_graves", "grave_id");
         partKey = new NamespacedKey("example_graves", "grave_part");
      } catch (Throwable ignored) {
      }
      KEY_GRAVE_ID = idKey;
      KEY_GRAVE_PART = partKey;
   }

   /**
    * A null id gets a random UUID and a null name becomes "Unknown". The location is cloned so
    * that later changes by the caller cannot move the grave. Items are copied by list index into
    * the same slot, only the first 54, skipping nulls and air, each cloned: a 60-item list fills
    * slots 0–53 and the last 6 are not kept.
    */
   public Grave(UUID id, Location location, UUID ownerUUID, String playerName, List<ItemStack> items, int storedXP, long spawnedTime, String texture, float initialYaw) {
      this.id = id != null ? id : UUID.randomUUID();
      this.location = location.clone();
      this.ownerUUID = ownerUUID;
      this.playerName = playerName != null ? playerName : "Unknown";
      this.storedXP = storedXP;
      this.spawnedTime = spawnedTime;
      this.texture = texture;
      this.currentRotation = initialYaw;
      String title = "&0" + this.playerName + "'s Grave";
      // The inventory has no holder; the "&0" prefix is turned into a colour code by colorize.
      this.gui = Bukkit.createInventory(null, 54, XGraveVersion.colorize(title));
      if (items != null) {
         for(int i = 0; i < Math.min(items.size(), 54); ++i) {
            ItemStack it = items.get(i);
            if (it != null && !XGraveVersion.isAir(it)) {
               this.gui.setItem(i, it.clone());
            }
         }
      }

   }

   public void spawnEntities(GravesConfig config) {
      // Works only in a loaded chunk; block coordinates shift right by 4 to give chunk
      // coordinates, so x = -1 gives chunk -1 and x = 17 gives chunk 1.
      if (!removed && location.getWorld() != null && location.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
         World world = location.getWorld();
         // Reattaching by UUID first keeps a second head stand from being spawned on top of one
         // that already exists.
         if ((headEntity == null || !headEntity.isValid()) && headEntityUuid != null) {
            Entity found = getEntityByUuid(world, headEntityUuid);
            if (found instanceof ArmorStand && found.isValid()) {
               headEntity = (ArmorStand) found;
            }
         }

         if (headEntity == null || !headEntity.isValid()) {
            // Adding 0.5 on X and Z centres the head on the block; the height comes from the
            // config.
            Location headLoc = location.clone().add(0.5D, config.getHeadHeight(), 0.5D);
            headLoc.setYaw(currentRotation);
            ArmorStand stand = world.spawn(headLoc, ArmorStand.class);
            stand.setVisible(false);
            stand.setGravity(false);
            stand.setSmall(true);
            stand.setBasePlate(false);
            stand.setArms(false);
            // These calls are wrapped because the method may be missing on older API versions; the
            // stand is still used without them.
            try {
               stand.setMarker(true);
            } catch (Throwable ignored) {
            }

            try {
               stand.setInvulnerable(true);
            } catch (Throwable ignored) {
            }

            if (XGraveVersion.HAS_PDC && KEY_GRAVE_ID != null) {
               try {
                  stand.getPersistentDataContainer().set(KEY_GRAVE_ID, PersistentDataType.STRING, id.toString());
                  stand.getPersistentDataContainer().set(KEY_GRAVE_PART, PersistentDataType.STRING, "head");
               } catch (Throwable ignored) {
               }
            }
            // The grave's own texture wins; the configured skull texture applies only when the
            // grave has none and the custom skull is enabled.
            ItemStack headItem = XGraveVersion.createPlayerSkull(playerName, ownerUUID, texture != null ? texture : config.isCustomSkullEnabled() ? config.getCustomSkullBase64() : null);
            stand.setHelmet(headItem);
            headEntity = stand;
            headEntityUuid = stand.getUniqueId();
         }
         // Runs on every call, even when the head already existed, so the hologram text is
         // refreshed as well.
         spawnOrUpdateHologramStands(config);
      }
   }

   /**
    * Drops invalid stands from the list first. If the remaining count differs from the line count,
    * all stands are removed and respawned; otherwise only their names are rewritten.
    */
   private void spawnOrUpdateHologramStands(GravesConfig config) {
      if (!removed) {
         if (location.getWorld() != null) {
            List<String> lines = getFormattedHologramLines(config);
            // lines are stacked bottom-up
            Collections.reverse(lines);
            Iterator<ArmorStand> it = hologramEntities.iterator();

            while(it.hasNext()) {
               ArmorStand s = it.next();
               if (s == null || !s.isValid()) {
                  it.remove();
               }
            }

            if (hologramEntities.size() != lines.size()) {
               for (ArmorStand s : hologramEntities) {
                  if (s != null && s.isValid()) {
                     s.remove();
                  }
               }

               hologramEntities.clear();
               hologramEntityUuids.clear();
               for(int i = 0; i < lines.size(); ++i) {
                  // Lines are 0.28 blocks apart above the hologram height. With height 1.0 and
                  // three lines, stands sit at 1.0, 1.28 and 1.56, and because the list was
                  // reversed, the first configured line is the top one.
                  double yOffset = config.getHologramHeight() + i * 0.28D;
                  Location lineLoc = location.clone().add(0.5D, yOffset, 0.5D);
                  ArmorStand lineStand = XGraveVersion.spawnHologramStand(lineLoc, lines.get(i), KEY_GRAVE_ID, id.toString());
                  // A failed spawn is skipped, so the list can come out shorter than the lines,
                  // and the next call then rebuilds every stand.
                  if (lineStand != null) {
                     hologramEntities.add(lineStand);
                     hologramEntityUuids.add(lineStand.getUniqueId());
                  }
               }
            } else {
               for(int i = 0; i < lines.size(); ++i) {
                  ArmorStand s = hologramEntities.get(i);
                  if (s != null && s.isValid()) {
                     s.setCustomName(lines.get(i));
                  }
               }
            }

         }
      }
   }

   /**
    * Fills the placeholders in each configured line and colourises it, returning a new list.
    * Elapsed time is clamped to 0 if spawnedTime lies in the future. A remaining time of 3725 s
    * gives "1h 02m 05s", 125 s gives "2m 05s" and 45 s gives "45s". Only -1 shows the infinity
    * sign; 0 shows "0s".
    */
   public List<String> getFormattedHologramLines(GravesConfig config) {
      long elapsedSec = Math.max(0L, (System.currentTimeMillis() - spawnedTime) / 1000L);
      int despawnSec = config.getDespawnTimeSeconds();
      String timeStr;
      if (despawnSec == -1) {
         timeStr = "\u221e";
      } else {
         long remaining = Math.max(0L, despawnSec - elapsedSec);
         long hours = remaining / 3600L;
         long minutes = remaining % 3600L / 60L;
         long seconds = remaining % 60L;
         if (hours > 0L) {
            timeStr = String.format("%dh %02dm %02ds", hours, minutes, seconds);
         } else if (minutes > 0L) {
            timeStr = String.format("%dm %02ds", minutes, seconds);
         } else {
            timeStr = remaining + "s";
         }
      }

      int items = countItems();
      // Falls back to "World" when the location has no world.
      String worldName = location.getWorld() != null ? config.getWorldDisplayName(location.getWorld().getName()) : "World";
      List<String> rawLines = config.getHologramLines();
      List<String> formatted = new ArrayList<>();

      for (String line : rawLines) {
         String f = line.replace("%player%", playerName)
            .replace("%despawn-time%", timeStr)
            .replace("%item%", String.valueOf(items))
            .replace("%xp%", String.valueOf(storedXP))
            .replace("%world%", worldName)
            .replace("%x%", String.valueOf(location.getBlockX()))
            .replace("%y%", String.valueOf(location.getBlockY()))
            .replace("%z%", String.valueOf(location.getBlockZ()));
         formatted.add(XGraveVersion.colorize(f));
      }

      return formatted;
   }

   public void updateHologram(GravesConfig config) {
      if (!removed) {
         World world = location.getWorld();
         // Same loaded-chunk check as spawnEntities, so the hologram is not rebuilt in unloaded
         // chunks.
         if (world != null && world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
            this.spawnOrUpdateHologramStands(config);
         }
      }
   }

   public void tick(GravesConfig config) {
      if (!removed) {
         if (config.isAutoRotationEnabled()) {
            // Example: rotation 350 and speed 15 give 365 % 360 = 5.
            this.currentRotation = (float)((this.currentRotation + config.getAutoRotationSpeed()) % 360.0D);
            if (headEntity != null && headEntity.isValid()) {
               // The direction (-sin yaw, 0, cos yaw) points the way that yaw faces, so
               // setDirection gives the stand yaw currentRotation; the teleport applies the new
               // facing.
               headEntity.teleport(headEntity.getLocation().setDirection(new Vector(-Math.sin(Math.toRadians(this.currentRotation)), 0.0D, Math.cos(Math.toRadians(this.currentRotation)))));
            }
         }

         this.updateHologram(config);
      }
   }

   /**
    * Does not check the removed flag. A valid cached head is removed directly, otherwise the head
    * is looked up by its stored UUID. Hologram stands are removed both through the live list and
    * through a UUID lookup, which also catches stands whose cached objects had gone stale.
    */
   public void removeEntities() {
      if (headEntity != null && headEntity.isValid()) {
         headEntity.remove();
         headEntity = null;
      } else if (headEntityUuid != null && location.getWorld() != null) {
         Entity e = getEntityByUuid(location.getWorld(), headEntityUuid);
         if (e != null) {
            e.remove();
         }
      }

      for (ArmorStand s : hologramEntities) {
         if (s != null && s.isValid()) {
            s.remove();
         }
      }

      hologramEntities.clear();
      if (location.getWorld() != null) {
         for (UUID uuid : hologramEntityUuids) {
            Entity e = getEntityByUuid(location.getWorld(), uuid);
            if (e != null) {
               e.remove();
            }
         }
      }

      hologramEntityUuids.clear();
   }

   // World#getEntity(UUID) is missing on older versions; fall back to a linear search
   private Entity getEntityByUuid(World world, UUID uuid) {
      if (world != null && uuid != null) {
         try {
            // Any failure here, including an exception thrown by the invoked method, falls through
            // to the scan of all world entities, which returns null when nothing matches.
            Method m = world.getClass().getMethod("getEntity", UUID.class);
            return (Entity)m.invoke(world, uuid);
         } catch (Throwable t) {
            Iterator<Entity> iterator = world.getEntities().iterator();

            Entity e;
            do {
               if (!iterator.hasNext()) {
                  return null;
               }

               e = iterator.next();
            } while(!e.getUniqueId().equals(uuid));

            return e;
         }
      } else {
         return null;
      }
   }

   public void markRemoved() {
      // The flag is set first, so spawnEntities, tick and updateHologram stop acting before the
      // viewers are closed and the stands are removed.
      this.removed = true;
      this.closeAllViewers();
      this.removeEntities();
   }

   public void closeAllViewers() {
      if (gui != null) {
         // Iterates over a copy because closing an inventory changes the viewer list.
         List<HumanEntity> viewers = new ArrayList<>(gui.getViewers());
         for (HumanEntity he : viewers) {
            he.closeInventory();
         }
      }
   }

   /**
    * Zero or negative means the grave never expires. With 600 seconds, a grave spawned exactly
    * 600000 ms ago counts as expired.
    */
   public boolean isExpired(int despawnSec) {
      if (despawnSec <= 0) {
         return false;
      } else {
         long elapsedSec = (System.currentTimeMillis() - spawnedTime) / 1000L;
         return elapsedSec >= despawnSec;
      }
   }

   public int countItems() {
      int count = 0;

      // Adds stack amounts, not slots: a stack of 64 plus a stack of 1 gives 65.
      for(ItemStack is : gui.getContents()) {
         if (!XGraveVersion.isAir(is)) {
            count += is.getAmount();
         }
      }

      return count;
   }

   public UUID getId() {
      return id;
   }

   public Location getLocation() {
      return location;
   }

   public UUID getOwnerUUID() {
      return ownerUUID;
   }

   public String getPlayerName() {
      return playerName;
   }

   public Inventory getGui() {
      return gui;
   }

   public int getStoredXP() {
      return storedXP;
   }

   public void setStoredXP(int storedXP) {
      this.storedXP = storedXP;
   }

   public long getSpawnedTime() {
      return spawnedTime;
   }

   public String getTexture() {
      return texture;
   }

   public float getCurrentRotation() {
      return currentRotation;
   }

   public boolean isRemoved() {
      return removed;
   }

   public UUID getHeadEntityUuid() {
      return headEntityUuid;
   }

   public void setHeadEntityUuid(UUID headEntityUuid) {
      this.headEntityUuid = headEntityUuid;
   }

   public UUID getInteractionEntityUuid() {
      // Always returns null; the matching setter discards its argument.
      return null;
   }

   public void setInteractionEntityUuid(UUID interactionEntityUuid) {
   }

   public List<UUID> getHologramEntityUuids() {
      // Returns the internal list itself, not a copy.
      return hologramEntityUuids;
   }

   public boolean isPickingUp() {
      return pickingUp;
   }

   public void setPickingUp(boolean pickingUp) {
      this.pickingUp = pickingUp;
   }

   /**
    * Test and set under the object lock: only the first caller gets true until unlockPickup clears
    * the flag.
    */
   public synchronized boolean tryLockPickup() {
      if (this.pickingUp) {
         return false;
      } else {
         this.pickingUp = true;
         return true;
      }
   }

   public synchronized void unlockPickup() {
      this.pickingUp = false;
   }
}
