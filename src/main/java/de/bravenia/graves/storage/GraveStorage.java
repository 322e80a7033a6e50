/*
 * Saves and loads the active graves as a pretty-printed JSON list of flat StoredGrave records.
 * save copies each grave that has not been removed into a record, and load builds Grave objects
 * back from the records. Both methods are synchronized on the instance, so a load and a save never
 * overlap. Items go through Bukkit object streams and Base64, and locations go through a semicolon
 * string. These helpers are public static, so they can be used without a storage instance.
 */
package de.bravenia.graves.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.bravenia.graves.model.Grave;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Keeps the active graves in graves.json in the data folder.
 */
public class GraveStorage {
   /**
    * LIST_TYPE gives Gson the generic List<StoredGrave> type, which erasure would otherwise hide
    * at runtime.
    */
   private static final Gson GSON = (new GsonBuilder()).setPrettyPrinting().create();
   private static final Type LIST_TYPE = (new TypeToken<List<StoredGrave>>() {
   }).getType();
   private final File file;
   private final Logger logger;

   /**
    * Each field name becomes a JSON key, so renaming a field stops existing graves.json files from
    * loading that value.
    */
   private static class StoredGrave {
      String id;
      String location;
      String owner;
      String name;
      String items;
      int xp;
      long spawnedTime;
      String texture;
      float rotation;
      /**
       * Null when the grave has no head entity. Gson leaves null fields out by default, and load
       * then skips setHeadEntityUuid.
       */
      String headEntity;
   }

   public GraveStorage(File dataFolder, Logger logger) {
      this.file = new File(dataFolder, "graves.json");
      this.logger = logger;
   }

   public synchronized List<Grave> load() {
      List<Grave> result = new ArrayList<>();
      // A missing file, as on a first start, simply means there are no graves.
      if (!this.file.exists()) {
         return result;
      }
      try (Reader reader = new InputStreamReader(new FileInputStream(this.file), StandardCharsets.UTF_8)) {
         // Gson returns null for an empty file, which is why the result is checked before the
         // loop.
         List<StoredGrave> list = GSON.fromJson(reader, LIST_TYPE);
         if (list != null) {
            for (StoredGrave s : list) {
               // A bad id or owner UUID, or a location string with too few fields, throws here and
               // ends the loop; graves built before that entry are still returned. If the world is
               // not loaded, Bukkit.getWorld gives null and the Location has no world.
               Grave grave = new Grave(UUID.fromString(s.id), deserializeLocation(s.location), UUID.fromString(s.owner), s.name, Arrays.asList(itemsFromBase64(s.items)), s.xp, s.spawnedTime, s.texture, s.rotation);
               if (s.headEntity != null) {
                  grave.setHeadEntityUuid(UUID.fromString(s.headEntity));
               }
               result.add(grave);
            }
         }
      } catch (Exception e) {
         this.logger.severe("[niktrick-graves] Fehler beim Laden von graves.json: " + e.getMessage());
         // moved aside so that the next save does not overwrite the graves it holds
         this.file.renameTo(new File(this.file.getParentFile(), "graves.json.broken-" + System.currentTimeMillis()));
      }
      return result;
   }

   public synchronized void save(Collection<Grave> graves) {
      List<StoredGrave> list = new ArrayList<>();
      for (Grave g : graves) {
         // Removed graves are skipped, so they disappear from the file on the next save.
         if (g.isRemoved()) continue;
         StoredGrave s = new StoredGrave();
         s.id = g.getId().toString();
         s.location = serializeLocation(g.getLocation());
         s.owner = g.getOwnerUUID().toString();
         s.name = g.getPlayerName();
         // Items are read from the live inventory contents, empty slots included, so slot
         // positions survive a reload.
         s.items = itemsToBase64(g.getGui().getContents());
         s.xp = g.getStoredXP();
         s.spawnedTime = g.getSpawnedTime();
         s.texture = g.getTexture();
         s.rotation = g.getCurrentRotation();
         s.headEntity = g.getHeadEntityUuid() != null ? g.getHeadEntityUuid().toString() : null;
         list.add(s);
      }
      try {
         if (!this.file.getParentFile().exists()) {
            this.file.getParentFile().mkdirs();
         }
         // write to a temp file first, then replace the graves file
         File tempFile = new File(this.file.getParentFile(), "graves.json.tmp");
         try (Writer writer = new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8)) {
            GSON.toJson(list, LIST_TYPE, writer);
         }
         if (this.file.exists()) {
            this.file.delete();
         }
         tempFile.renameTo(this.file);
      } catch (Exception e) {
         this.logger.severe("[niktrick-graves] Fehler beim Speichern von graves.json: " + e.getMessage());
      }
   }

   /**
    * "world;x;y;z;yaw;pitch"; a grave whose world is not loaded keeps the name "world".
    */
   public static String serializeLocation(Location loc) {
      String world = loc.getWorld() != null ? loc.getWorld().getName() : "world";
      return world + ";" + loc.getX() + ";" + loc.getY() + ";" + loc.getZ() + ";" + loc.getYaw() + ";" + loc.getPitch();
   }

   private static Location deserializeLocation(String s) {
      // Example: "world;0.5;64.0;0.5;0.0;0.0" gives world "world", x 0.5, y 64, z 0.5, yaw 0 and
      // pitch 0.
      String[] p = s.split(";");
      return new Location(Bukkit.getWorld(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]), Float.parseFloat(p[4]), Float.parseFloat(p[5]));
   }

   public static String itemsToBase64(ItemStack[] items) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            // The count is written first so the reader can size its array. Every slot, null or
            // not, is then written in order.
            out.writeInt(items.length);
            for (ItemStack item : items) {
               out.writeObject(item);
            }
         }
         return Base64.getEncoder().encodeToString(bytes.toByteArray());
      } catch (Exception e) {
         // Any write failure gives an empty string, which itemsFromBase64 reads back as no items.
         return "";
      }
   }

   /**
    * A null or broken string gives an empty array.
    */
   public static ItemStack[] itemsFromBase64(String data) {
      if (data == null || data.isEmpty()) {
         return new ItemStack[0];
      }
      try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
         // The array size comes from the count prefix that itemsToBase64 wrote.
         ItemStack[] items = new ItemStack[in.readInt()];
         for (int i = 0; i < items.length; i++) {
            items[i] = (ItemStack) in.readObject();
         }
         return items;
      } catch (Exception e) {
         return new ItemStack[0];
      }
   }
}
