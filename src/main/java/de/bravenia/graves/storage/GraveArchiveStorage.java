/*
 * Keeps up to 500 snapshots of graves in archive.json, written as pretty-printed JSON through
 * Gson. archiveGrave turns a grave that still holds items or XP into an ArchivedGraveData, using
 * GraveStorage for the location string and the Base64 items, puts it first in the list and saves.
 * restoreGraveToPlayer decodes those items, equips armor, fills the inventory, drops what does not
 * fit, gives the XP, marks the entry and saves. The list starts empty, so lookups find nothing
 * until load has run.
 */
package de.bravenia.graves.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.bravenia.graves.manager.GraveManager;
import de.bravenia.graves.model.Grave;
import de.bravenia.graves.util.XGraveVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class GraveArchiveStorage {
   private static final Gson GSON = (new GsonBuilder()).setPrettyPrinting().create();
   /**
    * The TypeToken keeps the generic element type that Gson needs to build ArchivedGraveData
    * objects rather than maps.
    */
   private static final Type LIST_TYPE = (new TypeToken<List<ArchivedGraveData>>() {
   }).getType();
   private final File archiveFile;
   private final Logger logger;
   /**
    * A copy-on-write list lets the lookup methods iterate a snapshot without taking the lock that
    * load and save hold.
    */
   private final List<ArchivedGraveData> archiveList = new CopyOnWriteArrayList<>();

   public GraveArchiveStorage(File dataFolder, Logger logger) {
      this.archiveFile = new File(dataFolder, "archive.json");
      this.logger = logger;
   }

   /**
    * A missing file leaves an empty archive; a file that fails to parse is logged and moved aside
    * to archive.json.broken-<time>, so that the next save does not overwrite it, and also leaves
    * the archive empty.
    */
   public synchronized void load() {
      // Clearing first makes a reload replace the entries instead of appending to them.
      this.archiveList.clear();
      if (this.archiveFile.exists()) {
         try (Reader reader = new InputStreamReader(new FileInputStream(this.archiveFile), StandardCharsets.UTF_8)) {
            List<ArchivedGraveData> list = GSON.fromJson(reader, LIST_TYPE);
            if (list != null) {
               this.archiveList.addAll(list);
            }

            this.logger.info("[ExampleCraft-Graves] " + this.archiveList.size() + " archivierte Graeber geladen.");
         } catch (Exception e) {
            this.logger.severe("[ExampleCraft-Graves] Fehler beim Laden von archive.json: " + e.getMessage());
            this.archiveFile.renameTo(new File(this.archiveFile.getParentFile(), "archive.json.broken-" + System.currentTimeMillis()));
         }

      }
   }

   public synchronized void save() {
      try {
         if (!this.archiveFile.getParentFile().exists()) {
            this.archiveFile.getParentFile().mkdirs();
         }

         // write to a temp file first, then replace the archive
         File tempFile = new File(this.archiveFile.getParentFile(), "archive.json.tmp");

         // If serialisation fails, only the temp file is affected and the existing archive.json
         // stays as it was.
         try (Writer writer = new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8)) {
            GSON.toJson(this.archiveList, LIST_TYPE, writer);
         }

         if (this.archiveFile.exists()) {
            // File.renameTo can fail when the target exists on some platforms, so the old archive
            // is deleted before the rename.
            this.archiveFile.delete();
         }

         tempFile.renameTo(this.archiveFile);
      } catch (Exception e) {
         // Failures are only logged, so callers cannot tell whether the data reached the disk.
         this.logger.severe("[ExampleCraft-Graves] Fehler beim Speichern von archive.json: " + e.getMessage());
      }

   }

   public void archiveGrave(Grave grave, String reason) {
      // Null graves and graves with no items and no XP are not archived. Each entry gets a fresh
      // archive id, separate from the grave id, and the reason defaults to "Abgelaufen".
      if (grave != null && (grave.countItems() != 0 || grave.getStoredXP() != 0)) {
         String locStr = GraveStorage.serializeLocation(grave.getLocation());
         String itemsBase64 = GraveStorage.itemsToBase64(grave.getGui().getContents());
         ArchivedGraveData data = new ArchivedGraveData(UUID.randomUUID().toString(), grave.getId().toString(), grave.getOwnerUUID().toString(), grave.getPlayerName(), locStr, grave.getSpawnedTime(), System.currentTimeMillis(), reason != null ? reason : "Abgelaufen", itemsBase64, grave.getStoredXP(), false);
         // Newest entries go first, so trimming from the end drops the oldest: at 501 entries,
         // index 500 is removed.
         this.archiveList.add(0, data);

         // keep only the newest 500 entries
         while(this.archiveList.size() > 500) {
            this.archiveList.remove(this.archiveList.size() - 1);
         }

         this.save();
      }
   }

   public List<ArchivedGraveData> getArchiveList() {
      // A read-only view over the live list, not a copy.
      return Collections.unmodifiableList(this.archiveList);
   }

   public ArchivedGraveData getArchivedGrave(String archiveId) {
      for(ArchivedGraveData d : this.archiveList) {
         // Matches ignoring case and returns the first hit, or null if none.
         if (d.getArchiveId().equalsIgnoreCase(archiveId)) {
            return d;
         }
      }

      return null;
   }

   public List<ArchivedGraveData> getArchivedGravesForPlayer(UUID playerUuid) {
      // playerUuid must not be null; the result keeps the list's newest-first order.
      String uuidStr = playerUuid.toString();
      List<ArchivedGraveData> res = new ArrayList<>();

      for(ArchivedGraveData d : this.archiveList) {
         if (d.getPlayerUuid().equalsIgnoreCase(uuidStr)) {
            res.add(d);
         }
      }

      return res;
   }

   public boolean restoreGraveToPlayer(ArchivedGraveData data, Player player) {
      // Returns false without changing anything if the entry or player is null or the player is
      // offline.
      if (data != null && player != null && player.isOnline()) {
         ItemStack[] items = GraveStorage.itemsFromBase64(data.getItems());
         PlayerInventory inv = player.getInventory();
         // A shulker head worn as a helmet is taken off first, so a real helmet from the grave can
         // take its place.
         if (GraveManager.isShulkerHead(inv.getHelmet())) {
            inv.setHelmet(null);
         }

         // equip armor pieces into free slots first
         for(int i = 0; i < items.length; ++i) {
            ItemStack is = items[i];
            if (!XGraveVersion.isAir(is)) {
               if (GraveManager.isShulkerHead(is)) {
                  items[i] = null;
               } else {
                  String typeName = is.getType().name();
                  // Armor goes by type-name suffix, and an elytra counts as a chestplate; a slot
                  // is filled only while it is empty, or for the helmet while it holds a shulker
                  // head. Of two helmets, the first is equipped and the second goes to the
                  // inventory in the next pass.
                  if ((inv.getHelmet() == null || GraveManager.isShulkerHead(inv.getHelmet())) && typeName.endsWith("_HELMET")) {
                     inv.setHelmet(is);
                     items[i] = null;
                  } else if (inv.getChestplate() == null && (typeName.endsWith("_CHESTPLATE") || is.getType() == Material.ELYTRA)) {
                     inv.setChestplate(is);
                     items[i] = null;
                  } else if (inv.getLeggings() == null && typeName.endsWith("_LEGGINGS")) {
                     inv.setLeggings(is);
                     items[i] = null;
                  } else if (inv.getBoots() == null && typeName.endsWith("_BOOTS")) {
                     inv.setBoots(is);
                     items[i] = null;
                  }
               }
            }
         }

         for(int i = 0; i < items.length; ++i) {
            ItemStack is = items[i];
            if (!XGraveVersion.isAir(is) && !GraveManager.isShulkerHead(is)) {
               // addItem returns what did not fit, keyed by argument index; those stacks are
               // dropped at the player's feet.
               HashMap<Integer, ItemStack> leftover = inv.addItem(is);
               if (!leftover.isEmpty()) {
                  for(ItemStack drop : leftover.values()) {
                     player.getWorld().dropItemNaturally(player.getLocation(), drop);
                  }
               }

               items[i] = null;
            }
         }

         if (data.getXp() > 0) {
            player.giveExp(data.getXp());
         }

         // The entry stays in the archive with the flag set, and the change is saved right away.
         data.setRestored(true);
         this.save();
         return true;
      } else {
         return false;
      }
   }
}
