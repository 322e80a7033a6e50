/*
 * Gives each test a fresh StandInServer on its own temporary root and the loaded plugin with its
 * GraveManager, then offers helpers that act and look on that server: editing YAML files followed
 * by the reload command, dying with given stacks, fetching a player's newest grave, and listing
 * entities, hologram lines and messages of the world named "world". The plugin and graves fields
 * point at one server, so any test that replaces server must call load() afterwards, as restart()
 * does.
 */
package de.bravenia.graves;

import de.bravenia.graves.manager.GraveManager;
import de.bravenia.graves.model.Grave;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plugin from its plugin.yml on a fresh stand-in server for each test, as a server
 * loads it; tests act as players through the server's console verbs.
 */
abstract class PluginTestBase {
    /**
     * JUnit makes a new folder for each test; restarts reuse it, which is how saved files reach
     * the next server.
     */
    @TempDir
    File root;
    StandInServer server;
    NiktrickGravesPlugin plugin;
    GraveManager graves;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(root);
        load();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void load() throws Exception {
        // Refreshes plugin and graves from the current server; needed after every new server,
        // since both fields otherwise still point at the old one.
        plugin = (NiktrickGravesPlugin) server.loadPlugin(getClass().getClassLoader());
        graves = plugin.getGraveManager();
    }

    void restart() throws Exception {
        // Stopping first lets the plugin save to the root that the new server then loads from.
        server.stop();
        server = new StandInServer(root);
        load();
    }

    /** Sets keys in a file of the data folder and reloads, as an admin editing it would. */
    void edit(String file, Object... pairs) throws IOException {
        File f = new File(plugin.getDataFolder(), file);
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(f);
        // Pairs are key then value; keys must be strings, and an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            yml.set((String) pairs[i], pairs[i + 1]);
        }
        yml.save(f);
        // The reload command makes the plugin read the saved file, so the new values apply to what
        // the test does next.
        server.console("graves reload");
    }

    void config(Object... pairs) throws IOException {
        edit("config.yml", pairs);
    }

    /** Joins (if needed), gives the stacks ("MATERIAL amount" each) and dies. */
    Player dies(String name, String... stacks) {
        // Reuses a player who is already online, so items and XP given earlier stay with them, and
        // joins otherwise.
        Player p = server.getPlayer(name) != null ? server.player(name) : server.join(name, false);
        for (String stack : stacks) {
            // Each stack is split at the space, so "DIRT 5" gives material DIRT and amount 5; slot
            // -1 is passed for every stack and the death cause is null.
            String[] s = stack.split(" ");
            server.give(name, s[0], Integer.parseInt(s[1]), -1);
        }
        server.die(name, null);
        return p;
    }

    Grave grave(String name) {
        // Takes the first of the owner's graves, which the tests show to be the newest; throws if
        // the player has none.
        return graves.getGravesByPlayer(StandInServer.uuid(name)).get(0);
    }

    <T extends Entity> List<T> entities(Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only the world named "world" is scanned, so entities elsewhere, like the nether, are not
        // counted.
        for (Entity e : server.world("world").getEntities()) {
            if (type.isInstance(e)) found.add(type.cast(e));
        }
        return found;
    }

    List<String> lines() {
        List<String> names = new ArrayList<>();
        for (ArmorStand s : entities(ArmorStand.class)) {
            // Stands without a custom name, such as the head, are skipped, and formatting is
            // stripped from the rest.
            if (s.getCustomName() != null) names.add(StandInServer.plain(s.getCustomName()));
        }
        return names;
    }

    String last(Player p) {
        // Throws when the player has received no message yet.
        return p.messages().get(p.messages().size() - 1);
    }

    String lastConsole() {
        // Same for the console's messages.
        List<String> m = server.console().messages();
        return m.get(m.size() - 1);
    }
}
