/*
 * Covers what happens around plugin start and stop: config.yml written on first start, commands
 * answering on the console, graves.json saved on a timer and on stop, and graves plus archive read
 * back after a restart on the same data folder. It also checks that unreadable JSON is set aside
 * as a .broken- file rather than overwritten, that the archive keeps only its 500 newest entries,
 * that unloading and loading a chunk respawns a grave's stands once, and that tagged stands with
 * no matching grave are removed at start. Tests that need a server with prepared state stop the
 * current one and build a new StandInServer on the same root before calling load().
 */
package de.bravenia.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenia.graves.model.Grave;
import de.bravenia.graves.storage.ArchivedGraveData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class LifecycleTest extends PluginTestBase {

    @Test
    void startWritesConfigRegistersEverythingAndStopSaves() throws Exception {
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        server.console("graves help");
        // Help output must list the reload command, showing the commands were registered.
        assertTrue(server.console().messages().contains(" ➤ /graves reload | Reloads configuration"));
        dies("Alex", "DIRT 5");
        Grave g = grave("Alex");
        File saved = new File(plugin.getDataFolder(), "graves.json");
        // The file is deleted first, so only the periodic save can bring it back within 30 × 20 =
        // 600 ticks.
        assertTrue(saved.delete());
        server.tick(30 * 20);
        assertTrue(saved.isFile(), "auto-save every 30 s");
        assertTrue(saved.delete());
        // Stopping must save again, and the saved text holds the grave's id.
        server.stop();
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains(g.getId().toString()));
    }

    @Test
    void gravesAndArchiveSurviveARestart() throws Exception {
        server.join("Alex", false);
        server.xp("Alex", 50);
        dies("Alex", "DIAMOND 3");
        Grave before = grave("Alex");
        dies("Bob", "DIRT 2");
        // Bob's grave is removed before the restart, so it should come back only as an archive
        // entry.
        graves.removeGrave(grave("Bob"), false);
        restart();
        Grave after = graves.getGrave(before.getId());
        assertEquals(3, after.countItems());
        assertEquals(50, after.getStoredXP());
        // The spawn time is kept rather than reset, so the countdown carries on after a restart.
        assertEquals(before.getSpawnedTime(), after.getSpawnedTime());
        // Loading respawns exactly one head for the one grave left.
        assertEquals(1, entities(ArmorStand.class).stream().filter(s -> s.getHelmet() != null).count());
        assertEquals(1, plugin.getArchiveStorage().getArchiveList().size());
        assertEquals("Bob", plugin.getArchiveStorage().getArchiveList().get(0).getPlayerName());
        server.stop();
        // Writes a cut-off JSON array into both files after stopping, so the next server starts
        // from unreadable data.
        for (String name : new String[] {"graves.json", "archive.json"}) {
            Files.write(new File(plugin.getDataFolder(), name).toPath(), "[{".getBytes(StandardCharsets.UTF_8));
        }
        // A new server is made directly because restart() would stop the one already stopped.
        server = new StandInServer(root);
        load();
        // Making and removing a grave gives both files something to save when the server stops.
        dies("Alex", "DIRT 1");
        graves.removeGrave(grave("Alex"), false);
        server.stop();
        String[] kept = plugin.getDataFolder().list((dir, name) -> name.contains(".json.broken-"));
        // Each unreadable file must have been kept under a name containing .json.broken-, one for
        // graves and one for the archive.
        assertEquals(2, kept.length, "unreadable files are kept, not overwritten by the next save");
    }

    @Test
    void archiveKeepsItsNewest500() {
        // 501 entries, one over the cap, with reasons numbered 0 to 500.
        for (int i = 0; i < 501; i++) {
            Grave g = new Grave(null, new Location(server.world("world"), i, 64, 0), StandInServer.uuid("Alex"), "Alex", null, 1, i, null, 0);
            plugin.getArchiveStorage().archiveGrave(g, "reason " + i);
        }
        List<ArchivedGraveData> list = plugin.getArchiveStorage().getArchiveList();
        assertEquals(500, list.size());
        // The list is newest first and the oldest, reason 0, has been dropped.
        assertEquals("reason 500", list.get(0).getReason());
        assertEquals("reason 1", list.get(499).getReason());
    }

    @Test
    void chunkReloadBringsBackOneHeadAndTheLines() {
        dies("Alex", "DIRT 5");
        // One grave spawns four stands: the head and three text lines.
        assertEquals(4, entities(ArmorStand.class).size());
        server.unload("world", 0, 0);
        assertEquals(0, entities(ArmorStand.class).size());
        // After the chunk is back, one second of ticks must respawn all four, with a single head
        // rather than a duplicate.
        server.load("world", 0, 0);
        server.tick(20);
        assertEquals(4, entities(ArmorStand.class).size());
        assertEquals(1, entities(ArmorStand.class).stream().filter(s -> s.getHelmet() != null).count());
        assertTrue(lines().contains("Alex's Grave"));
    }

    @Test
    void taggedStandsWithoutAGraveAreRemovedAtStart() throws Exception {
        server.stop();
        server = new StandInServer(root);
        // Stands are placed before the plugin loads: one tagged with a grave id that no saved
        // grave has, one untagged.
        ArmorStand orphan = server.world("world").spawn(new Location(server.world("world"), 5, 64, 5), ArmorStand.class);
        orphan.getPersistentDataContainer().set(Grave.KEY_GRAVE_ID, PersistentDataType.STRING, UUID.randomUUID().toString());
        ArmorStand other = server.world("world").spawn(new Location(server.world("world"), 6, 64, 6), ArmorStand.class);
        load();
        // Only the tagged stand is removed; an untagged stand is left alone.
        assertFalse(orphan.isValid());
        assertTrue(other.isValid());
    }
}
