/*
 * Tests the /graves command end to end on the simulated server from PluginTestBase. Players join,
 * die with listed items and run commands, and the tests then check chat messages, inventories,
 * dropped entities, the archive and the config files. The helpers server, dies, grave, last,
 * lastConsole, config, restart and entities come from the base class. The expected strings include
 * both English and German message texts, so any edit to those texts has to be made here too.
 */
package de.bravenia.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenia.graves.model.Grave;
import de.bravenia.graves.storage.ArchivedGraveData;

import java.io.File;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginTestBase {

    private static final String PREFIX = "[example-graves] ";

    /**
     * All three coordinates are compared as one list, so a failure reports x, y and z together.
     */
    private void assertAt(Player p, double x, double y, double z) {
        Location l = p.getLocation();
        assertEquals(Arrays.asList(x, y, z), Arrays.asList(l.getX(), l.getY(), l.getZ()));
    }

    @Test
    void gravesShowsHelpOrTheListInEitherLanguage() throws Exception {
        // The second argument is true only for Admin, the player whose commands pass the
        // permission checks below.
        Player alex = server.join("Alex", false);
        Player admin = server.join("Admin", true);
        server.as("Alex", "/graves");
        assertEquals("NT-graves • Help", alex.messages().get(0));
        assertFalse(alex.messages().contains(" ➤ /graves admin | Admin menu & grave settings"));
        server.as("Admin", "/graves help");
        // Index 5 of the admin's help is the admin-menu line, which Alex's help must not contain.
        assertEquals(" ➤ /graves admin | Admin menu & grave settings", admin.messages().get(5));
        config("language", "de");
        server.as("Alex", "/graves help");
        // Alex's first help used indexes 0 to 4, so the German header of the second help arrives
        // at index 5.
        assertEquals("NT-graves • Hilfe", alex.messages().get(5));
        dies("Alex", "DIRT 1");
        server.as("Alex", "/graves");
        // Once a grave exists, a bare /graves lists it: the header is second to last and the grave
        // line is last.
        assertEquals("=== GRÄBER ===", alex.messages().get(alex.messages().size() - 2));
    }

    @Test
    void listShowsOwnGravesAndAnotherPlayersForAdmins() {
        Player alex = dies("Alex", "DIRT 1");
        Player bob = server.join("Bob", false);
        Player admin = server.join("Admin", true);
        // The grave sits at 0, 64, 0, where Alex stood. The line starts with its claim, open and
        // teleport buttons.
        String line = "[Claim] [Öffnen] [TP: /graves tp world 0 64 0] Alex - world 0, 64, 0 (";
        server.as("Alex", "/graves list");
        assertEquals("=== GRAVES ===", alex.messages().get(0));
        // The age varies, so only the start of the line and the "s ago)" ending are checked.
        assertTrue(last(alex).startsWith(line) && last(alex).endsWith("s ago)"));
        server.as("Admin", "/graves list Alex");
        assertTrue(last(admin).startsWith(line));
        server.as("Bob", "/graves list Alex");
        assertEquals("You do not have permission for this command!", last(bob));
        server.as("Bob", "/graves list");
        assertEquals("No graves found!", last(bob));
        server.as("Admin", "/graves list Nobody");
        assertEquals("Player Nobody was not found!", last(admin));
    }

    @Test
    void claimWearsArmorAddsTheRestAndGivesXp() throws Exception {
        Player alex = server.join("Alex", false);
        // Slot 39 is the helmet slot and slot 36 is the boots slot of a player inventory.
        server.give("Alex", "DIAMOND_HELMET", 1, 39);
        server.give("Alex", "IRON_BOOTS", 1, 36);
        server.xp("Alex", 100);
        dies("Alex", "COBBLESTONE 70");
        Grave g = grave("Alex");
        server.as("Alex", "/graves claim");
        assertEquals(PREFIX + "Grab-Inventar erfolgreich wiederhergestellt!", last(alex));
        assertEquals("DIAMOND_HELMET", alex.getInventory().getHelmet().getType().name());
        assertEquals("IRON_BOOTS", alex.getInventory().getBoots().getType().name());
        // The 70 cobblestone split into 64 in slot 0 and 6 in slot 1.
        assertEquals(64, alex.getInventory().getItem(0).getAmount());
        assertEquals(6, alex.getInventory().getItem(1).getAmount());
        assertEquals(100, alex.getTotalExperience());
        assertTrue(g.isRemoved());
        // A claimed grave is archived with this reason.
        assertEquals("Direkt wiederhergestellt an Alex", plugin.getArchiveStorage().getArchiveList().get(0).getReason());
        config("auto-equip-armor", false);
        // Dying again with no extra items puts the worn helmet back into a grave; with auto-equip
        // off, the claim puts it in the main inventory.
        server.die("Alex", null);
        server.as("Alex", "/graves claim");
        assertNull(alex.getInventory().getHelmet());
        assertTrue(Arrays.stream(alex.getInventory().getContents()).anyMatch(is -> is != null && is.getType().name().equals("DIAMOND_HELMET")));
    }

    @Test
    void claimDropsWhatDoesNotFit() {
        Player alex = server.join("Alex", false);
        server.give("Alex", "DIAMOND_HELMET", 1, 39);
        dies("Alex", "IRON_BOOTS 1");
        server.give("Alex", "GOLDEN_HELMET", 1, 39);
        for (int i = 0; i < 36; i++) server.give("Alex", "STONE", 64, i);
        server.as("Alex", "/graves pickup");
        assertEquals("IRON_BOOTS", alex.getInventory().getBoots().getType().name());
        assertEquals("GOLDEN_HELMET", alex.getInventory().getHelmet().getType().name());
        // The boots go onto empty feet. The golden helmet takes the head and stone fills all 36
        // slots, so the diamond helmet is dropped as an item entity.
        assertEquals("DIAMOND_HELMET x1", entities(Item.class).get(0).getItemStack().toString());
    }

    @Test
    void openShowsTheNewestGrave() throws Exception {
        Player alex = server.join("Alex", false);
        server.as("Alex", "/graves open");
        assertEquals(PREFIX + "Du hast aktuell keine aktiven Gräber.", last(alex));
        dies("Alex", "DIRT 1");
        // The pause gives the second grave a later time, so STONE counts as the newest.
        Thread.sleep(5);
        dies("Alex", "STONE 1");
        server.as("Alex", "/graves open");
        assertSame(grave("Alex").getGui(), alex.getOpenTop());
        assertEquals("STONE", alex.getOpenTop().getItem(0).getType().name());
    }

    @Test
    void tpGoesToTheNewestGraveAndAdminsAnywhere() {
        Player alex = dies("Alex", "DIRT 1");
        server.move("Alex", "world", 100, 64, 100);
        server.as("Alex", "/graves tp");
        assertEquals(PREFIX + "Teleportiert zu deinem letzten Grab!", last(alex));
        // Teleports add 0.5 to x and z and 0.1 to y: a grave at 0, 64, 0 gives 0.5, 64.1, 0.5.
        assertAt(alex, 0.5, 64.1, 0.5);
        Player admin = server.join("Admin", true);
        server.as("Admin", "/graves tp world 100 64 100");
        assertEquals(PREFIX + "Teleportiert zu world 100, 64, 100", last(admin));
        assertAt(admin, 100.5, 64.1, 100.5);
    }

    @Test
    void tpToCoordinatesWithoutOwnGraveOrBadWorldOrNumbersIsRefused() {
        Player bob = server.join("Bob", false);
        server.move("Bob", "world", -3.2, 64, -7.8);
        dies("Bob", "DIRT 1");
        Player alex = server.join("Alex", false);
        // Alex has no grave at these coordinates, so the command is refused and Alex stays at 0,
        // 64, 0.
        server.as("Alex", "/graves tp world -3.2 64 -7.8");
        assertEquals("Invalid command or subcommand!", last(alex));
        assertAt(alex, 0, 64, 0);
        server.as("Bob", "/graves tp world -3.2 64 -7.8");
        // The offset is added to the raw coordinates: -3.2 + 0.5 = -2.7 and -7.8 + 0.5 = -7.3.
        assertAt(bob, -2.7, 64.1, -7.3);
        server.as("Alex", "/graves tp nowhere 1 2 3");
        assertEquals("Invalid parameter: nowhere", last(alex));
        server.as("Alex", "/graves tp world a b c");
        assertEquals("Invalid command or subcommand!", last(alex));
    }

    @Test
    void restoreGivesTheActiveGraveElseTheNewestArchivedOne() {
        Player alex = dies("Alex", "DIRT 3");
        server.console("graves restore Alex");
        // The first restore empties the active grave, giving 3 dirt.
        assertEquals(PREFIX + "Aktives Grab-Inventar erfolgreich an Alex wiederhergestellt!", lastConsole());
        assertEquals(3, alex.getInventory().getItem(0).getAmount());
        server.console("graves restore Alex");
        // With no active grave left, the newest archived copy is restored, giving 3 more for 6,
        // and that entry is marked restored.
        assertEquals(PREFIX + "Grab-Inventar erfolgreich an Alex wiederhergestellt!", lastConsole());
        assertEquals(6, alex.getInventory().getItem(0).getAmount());
        assertTrue(plugin.getArchiveStorage().getArchiveList().get(0).isRestored());
    }

    @Test
    void restoreByArchiveIdForAnOfflineOwnerOrNothing() throws Exception {
        Player bob = dies("Bob", "DIRT 2");
        // Removing with false drops nothing, so the items survive only in the archive.
        graves.removeGrave(grave("Bob"), false);
        ArchivedGraveData data = plugin.getArchiveStorage().getArchiveList().get(0);
        server.console("graves restore " + data.getArchiveId());
        assertEquals(2, bob.getInventory().getItem(0).getAmount());
        // After the restart Bob is offline, so the restore by name is refused.
        restart();
        server.console("graves restore Bob");
        assertEquals(PREFIX + "Spieler Bob ist offline! Nutze /graves history, um das Inventar einzusehen.", lastConsole());
        server.console("graves restore Nobody");
        assertEquals(PREFIX + "Kein aktives oder archiviertes Grab für 'Nobody' gefunden!", lastConsole());
    }

    @Test
    void reloadReadsConfigAndMessagesAgain() throws Exception {
        File messages = new File(plugin.getDataFolder(), "messages.yml");
        YamlConfiguration yml = new YamlConfiguration();
        // The expected reply below lacks the &a code, so replies are compared without colour.
        yml.set("reload.success", "&aNeu geladen");
        yml.save(messages);
        File config = new File(plugin.getDataFolder(), "config.yml");
        yml = YamlConfiguration.loadConfiguration(config);
        yml.set("despawn-time-seconds", 60);
        yml.save(config);
        server.console("graves reload");
        assertEquals("Neu geladen", lastConsole());
        assertEquals(60, plugin.getGravesConfig().getDespawnTimeSeconds());
    }

    @Test
    void langSwitchesAndSavesOrShowsTheCurrentOne() {
        Player admin = server.join("Admin", true);
        server.as("Admin", "/graves lang de");
        assertTrue(last(admin).endsWith("Sprache wurde auf Deutsch geändert."));
        File config = new File(plugin.getDataFolder(), "config.yml");
        // The language is written back to config.yml, not just set in memory.
        assertEquals("de", YamlConfiguration.loadConfiguration(config).getString("language", null));
        server.as("Admin", "/graves list");
        assertEquals("Keine Gräber gefunden!", last(admin));
        server.as("Admin", "/graves lang fr");
        // An unsupported language leaves de active and lists the available ones.
        assertTrue(last(admin).endsWith("Aktuelle Sprache: de (Verfügbar: de, en)"));
    }

    @Test
    void tabCompletesSubcommandsLanguagesAndNames() {
        server.join("Alex", false);
        server.join("Admin", true);
        // Players without permission see only the first five subcommands; the admin gets five
        // more, in this order.
        assertEquals(Arrays.asList("help", "list", "claim", "open", "tp"), server.tab("Alex", "graves "));
        assertEquals(Arrays.asList("help", "list", "claim", "open", "tp", "admin", "history", "restore", "reload", "lang"), server.tab("Admin", "graves "));
        assertEquals(Arrays.asList("de", "en"), server.tab("Admin", "graves lang "));
        // Names match the typed prefix regardless of case, so "a" gives Alex and Admin.
        assertEquals(Arrays.asList("Alex", "Admin"), server.tab("Alex", "graves list a"));
    }

    @Test
    void commandsAnswerPlayerOnlyNoPermissionAndInvalid() {
        Player alex = server.join("Alex", false);
        server.console("graves claim");
        assertEquals("This command can only be executed by a player!", lastConsole());
        // Each admin-only subcommand is refused for Alex with the same message.
        for (String sub : new String[]{"admin", "history", "reload", "restore Alex", "lang de"}) {
            server.as("Alex", "/graves " + sub);
            assertEquals("You do not have permission for this command!", last(alex));
        }
        server.as("Alex", "/graves foo");
        assertEquals("Invalid command or subcommand!", last(alex));
    }
}
