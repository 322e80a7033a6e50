/*
 * Drives the admin menus as a player would, through /graves commands and clicks on fixed slots,
 * and checks the holder class of the open inventory and the lore text shown. The admin menu opens
 * the active, archive and settings menus from slots 11, 13 and 15, and slot 49 goes back or
 * closes. Active graves are listed newest first, 28 a page, where left click teleports, right
 * click opens the grave and shift-right deletes it; archive entries open a copy or restore to the
 * owner; settings clicks are written to config.yml at once and read back after a reload.
 */
package de.bravenia.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenia.graves.config.GravesConfig;
import de.bravenia.graves.gui.GravesActiveMenu;
import de.bravenia.graves.gui.GravesAdminMenu;
import de.bravenia.graves.gui.GravesArchiveMenu;
import de.bravenia.graves.gui.GravesSettingsMenu;
import de.bravenia.graves.model.Grave;

import java.io.File;
import java.util.Arrays;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class MenuTest extends PluginTestBase {

    private boolean shows(Player p, int slot, String text) {
        // Reads the item meta of a slot in the open top inventory, strips formatting with
        // StandInServer.plain and looks for the text; the slot must hold an item.
        return StandInServer.plain(p.getOpenTop().getItem(slot).getItemMeta().toString()).contains(text);
    }

    private void click(String name, int slot, ClickType type) {
        // Ticks once after each click so work the plugin runs on the next tick is done before the
        // test looks.
        server.click(name, slot, type);
        server.tick(1);
    }

    @Test
    void adminMenuShowsCountsAndOpensTheThreeMenus() {
        dies("Alex", "DIRT 1");
        Player admin = server.join("Admin", true);
        server.as("Admin", "/graves admin");
        assertInstanceOf(GravesAdminMenu.class, admin.getOpenTop().getHolder());
        // Slot 11's lore counts the one grave Alex left.
        assertTrue(shows(admin, 11, "Derzeit aktiv: 1 Gräber"));
        click("Admin", 11, ClickType.LEFT);
        assertInstanceOf(GravesActiveMenu.class, admin.getOpenTop().getHolder());
        // Slot 49 returns to the admin menu before each next button is tried.
        click("Admin", 49, ClickType.LEFT);
        click("Admin", 13, ClickType.LEFT);
        assertInstanceOf(GravesArchiveMenu.class, admin.getOpenTop().getHolder());
        click("Admin", 49, ClickType.LEFT);
        click("Admin", 15, ClickType.LEFT);
        assertInstanceOf(GravesSettingsMenu.class, admin.getOpenTop().getHolder());
    }

    @Test
    void activeMenuPagesNewestFirstAndTeleportsOpensOrDeletes() throws Exception {
        server.join("Alex", false);
        // 29 graves at x 0 to 28, spaced by a short sleep so their order by age is fixed.
        for (int x = 0; x < 29; x++) {
            server.move("Alex", "world", x, 64, 0);
            dies("Alex", "DIRT 1");
            Thread.sleep(2);
        }
        Player admin = server.join("Admin", true);
        server.as("Admin", "/graves gui");
        click("Admin", 11, ClickType.LEFT);
        // Page one starts with the newest, x 28, and fills up to slot 43: four rows of seven,
        // slots 10 to 43, hold 28 graves.
        assertTrue(shows(admin, 10, "Ort: world 28, 64, 0"));
        assertNotNull(admin.getOpenTop().getItem(43));
        // Slot 53 turns to page two, which holds the one grave left over, x 0, and nothing after
        // it.
        click("Admin", 53, ClickType.LEFT);
        assertTrue(shows(admin, 10, "Ort: world 0, 64, 0"));
        assertNull(admin.getOpenTop().getItem(11));
        // Slot 45 turns back to page one.
        click("Admin", 45, ClickType.LEFT);
        assertTrue(shows(admin, 10, "Ort: world 28, 64, 0"));
        click("Admin", 10, ClickType.RIGHT);
        Grave newest = grave("Alex");
        assertSame(newest.getGui(), admin.getOpenTop());
        // The menu alias is followed by the same slot 11 click used after the gui alias, reaching
        // the active list again.
        server.as("Admin", "/graves menu");
        click("Admin", 11, ClickType.LEFT);
        // Shift-right deletes the newest grave, archives it with the GUI deletion reason, and the
        // list then starts at x 27.
        click("Admin", 10, ClickType.SHIFT_RIGHT);
        assertTrue(newest.isRemoved());
        assertEquals("Admin-Löschung via GUI", plugin.getArchiveStorage().getArchiveList().get(0).getReason());
        assertTrue(shows(admin, 10, "Ort: world 27, 64, 0"));
        // Left click teleports to the centre of the grave's block, 0.1 above its y, and closes the
        // menu.
        click("Admin", 10, ClickType.LEFT);
        assertEquals(Arrays.asList(27.5, 64.1, 0.5), Arrays.asList(admin.getLocation().getX(), admin.getLocation().getY(), admin.getLocation().getZ()));
        assertSame(admin.getInventory(), admin.getOpenTop());
    }

    @Test
    void archiveMenuShowsACopyOrRestoresToTheOwner() {
        Player alex = dies("Alex", "DIRT 4");
        // Removing with false archives under the manual reason shown in the lore.
        graves.removeGrave(grave("Alex"), false);
        Player admin = server.join("Admin", true);
        server.as("Admin", "/graves archiv");
        assertTrue(shows(admin, 10, "Grund: Manuell/Abgeholt"));
        // Right click shows a copy of the stored 4 dirt in an inventory with no holder, so it is
        // not a grave GUI.
        click("Admin", 10, ClickType.RIGHT);
        assertEquals("DIRT x4", admin.getOpenTop().getItem(0).toString());
        assertNull(admin.getOpenTop().getHolder());
        // The history alias opens the archive like the archiv alias.
        server.as("Admin", "/graves history");
        // Left click gives the 4 dirt back to Alex, marks the entry restored and shows the new
        // status in the lore.
        click("Admin", 10, ClickType.LEFT);
        assertEquals(4, alex.getInventory().getItem(0).getAmount());
        assertTrue(plugin.getArchiveStorage().getArchiveList().get(0).isRestored());
        assertTrue(shows(admin, 10, "Status: Wiederhergestellt"));
        click("Admin", 49, ClickType.LEFT);
        assertSame(admin.getInventory(), admin.getOpenTop());
    }

    @Test
    void settingsClicksAreSavedToConfigAndReadBackAfterReload() {
        Player admin = server.join("Admin", true);
        server.as("Admin", "/graves admin");
        click("Admin", 15, ClickType.LEFT);
        // The timeout starts at 1200 seconds: left click adds 30 to give 1230, shift-left adds 300
        // to give 1530, shift-right takes 300 back to 1230, and middle click sets -1.
        click("Admin", 10, ClickType.LEFT);
        File file = new File(plugin.getDataFolder(), "config.yml");
        // Each click is written straight to config.yml and the file, not the plugin's memory, is
        // read; the fallback 0 differs from every expected value, so an unwritten key fails.
        assertEquals(1230, YamlConfiguration.loadConfiguration(file).getInt("despawn-time-seconds", 0));
        click("Admin", 10, ClickType.SHIFT_LEFT);
        assertEquals(1530, YamlConfiguration.loadConfiguration(file).getInt("despawn-time-seconds", 0));
        click("Admin", 10, ClickType.SHIFT_RIGHT);
        assertEquals(1230, YamlConfiguration.loadConfiguration(file).getInt("despawn-time-seconds", 0));
        click("Admin", 10, ClickType.MIDDLE);
        click("Admin", 12, ClickType.LEFT);
        assertFalse(YamlConfiguration.loadConfiguration(file).getBoolean("enable-instant-pickup", true));
        // Toggles auto-equip-armor, drop-items, interact-only-own, auto-rotation and
        // despawn-when-empty in that slot order.
        for (int slot : new int[]{14, 16, 20, 22, 24}) click("Admin", slot, ClickType.LEFT);
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        assertEquals(-1, saved.getInt("despawn-time-seconds", 0));
        // Every getBoolean fallback is the opposite of the expected value, so a key that was never
        // written fails the check.
        assertEquals(Arrays.asList(false, false, false, true, true, false), Arrays.asList(saved.getBoolean("enable-instant-pickup", true),
                saved.getBoolean("auto-equip-armor", true), saved.getBoolean("drop-items", true), saved.getBoolean("interact-only-own", false),
                saved.getBoolean("auto-rotation.enabled", false), saved.getBoolean("despawn-when-empty", true)));
        // After a reload the plugin's config getters must report the same seven values as the
        // file.
        server.console("graves reload");
        GravesConfig c = plugin.getGravesConfig();
        assertEquals(Arrays.asList(-1, false, false, false, true, true, false), Arrays.asList(c.getDespawnTimeSeconds(), c.isEnableInstantPickup(),
                c.isAutoEquipArmor(), c.isDropItems(), c.isInteractOnlyOwn(), c.isAutoRotationEnabled(), c.isDespawnWhenEmpty()));
        // Slot 32 saves all settings and answers with a success message.
        click("Admin", 32, ClickType.LEFT);
        assertTrue(last(admin).endsWith("Alle Gräber-Einstellungen erfolgreich gespeichert!"));
    }
}
