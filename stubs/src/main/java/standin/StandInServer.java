// Stand-in server (stubs/): loads a plugin from its plugin.yml, runs ticks and acts out the console verbs.
package standin;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * The server: worlds, players, the plugin and its commands. Each console verb is a public
 * method here, so tests drive the plugin through the same code as a person at the console.
 */
public class StandInServer implements Server {
    private static final SimpleFormatter FORMAT = new SimpleFormatter();
    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new TreeMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Console console = new Console();

    /** The console sender: has every permission; prints "[console] ..." and keeps the messages. */
    public static class Console implements CommandSender {
        private final List<String> messages = new ArrayList<>();

        @Override
        public void sendMessage(String message) {
            String plain = plain(message);
            messages.add(plain);
            System.out.println("[console] " + plain);
        }

        public List<String> messages() {
            return messages;
        }

        @Override
        public boolean hasPermission(String node) {
            // Every node is granted here; Bukkit's console, though op, lacks nodes whose default
            // is false.
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }

    /** A server rooted at that folder (plugins/NAME/ below it), with world "world"; Bukkit points here. */
    public StandInServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
        world("world");
    }

    /** The id a name always gets, as an offline-mode server derives it. */
    public static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The text without colour codes (a section sign and the character after it). */
    public static String plain(String text) {
        return text.replaceAll("(?s)\u00a7.", "");
    }

    /** A logger printing "[LEVEL] [name] message" lines to stdout. */
    public static Logger logger(final String name) {
        Logger log = new Logger(name, null) {
        };
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                System.out.println("[" + r.getLevel() + "] [" + name + "] " + FORMAT.formatMessage(r));
                if (r.getThrown() != null) {
                    r.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    /**
     * Reads plugin.yml from the loader, creates the main class, gives it its description, logger,
     * data folder plugins/NAME/, commands and permission defaults, and enables it.
     */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<?, ?> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("no plugin.yml");
            }
            yml = map(new Yaml(new SafeConstructor(new LoaderOptions())).load(in));
        }
        String name = String.valueOf(yml.get("name"));
        PluginDescriptionFile d = new PluginDescriptionFile(name, String.valueOf(yml.get("version")),
                String.valueOf(yml.get("main")));
        JavaPlugin plugin = (JavaPlugin) Class.forName(d.getMain(), true, loader).getConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        for (Map.Entry<?, ?> e : map(yml.get("commands")).entrySet()) {
            Map<?, ?> c = map(e.getValue());
            String label = String.valueOf(e.getKey()).toLowerCase(Locale.ROOT);
            Object usage = c.get("usage");
            PluginCommand command = new PluginCommand(plugin, usage == null ? null : String.valueOf(usage));
            own.put(label, command);
            // Only bare labels and aliases are registered here; Bukkit also registers each under
            // the plugin-name prefix, as name:label.
            commands.put(label, command);
            Object a = c.get("aliases");
            List<?> aliases = a instanceof List ? (List<?>) a
                    : a == null ? Collections.emptyList() : Collections.singletonList(a);
            for (Object alias : aliases) {
                commands.put(String.valueOf(alias).toLowerCase(Locale.ROOT), command);
            }
        }
        for (Map.Entry<?, ?> e : map(yml.get("permissions")).entrySet()) {
            Object def = map(e.getValue()).get("default");
            pluginManager.addPermission(String.valueOf(e.getKey()), def == null ? "op" : String.valueOf(def));
        }
        plugin.init(this, d, logger(name), loader, new File(root, "plugins/" + name), own);
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    private static Map<?, ?> map(Object o) {
        return o instanceof Map ? (Map<?, ?>) o : Collections.emptyMap();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            scheduler.tick();
        }
    }

    /** Disables the plugins (onDisable), last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            plugins.get(i).setEnabled(false);
        }
    }

    public Console console() {
        return console;
    }

    /** The world of that name, created when first named. */
    public World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** The online player of that name; throws when there is none. */
    public Player player(String name) {
        Player p = getPlayer(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return p;
    }

    // ---- org.bukkit.Server

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public World getWorld(String name) {
        // Exact case here; Bukkit's getWorld ignores case.
        return worlds.get(name);
    }

    @Override
    public Player getPlayer(String name) {
        // Exact name here, in any case; Bukkit's getPlayer also returns the closest online name
        // that starts with the given text.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Player getPlayerExact(String name) {
        return getPlayer(name);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /** The online player, else one who never played here (players never leave). */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayer(name);
        return p != null ? p : offline(uuid(name), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : players.values()) {
            if (p.getUniqueId().equals(id)) {
                return p;
            }
        }
        return offline(id, null);
    }

    private OfflinePlayer offline(final UUID id, final String name) {
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean hasPlayedBefore() {
                return false;
            }

            @Override
            public boolean isOnline() {
                return false;
            }
        };
    }

    // ---- console verbs

    /** The player joins world "world" at 0 64 0. */
    public Player join(String name, boolean op) {
        if (getPlayer(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        Player p = new Player(name, uuid(name), new Location(world("world"), 0, 64, 0), op);
        players.put(name.toLowerCase(Locale.ROOT), p);
        return p;
    }

    public void perm(String player, String node) {
        player(player).grant(node);
    }

    /** The player types a command line, e.g. "/graves list". */
    public void as(String player, String line) {
        dispatch(player(player), line);
    }

    /** A command typed at the console. */
    public void console(String line) {
        dispatch(console, line);
    }

    /** Runs a command line (a leading '/' is dropped) by command name or alias. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = words(line.trim());
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand c = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (c == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            // No permission or enabled check runs here; Bukkit refuses a sender who lacks the
            // command's plugin.yml permission before calling the executor.
            if ((c.getExecutor() == null || !c.getExecutor().onCommand(sender, c, words[0], args)) && c.getUsage() != null) {
                sender.sendMessage(c.getUsage().replace("<command>", words[0]));
            }
        } catch (Throwable t) {
            c.getPlugin().getLogger().log(Level.SEVERE, "Unhandled exception executing '" + line + "'", t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    private static String[] words(String line) {
        String l = line.replaceFirst("^\\s+", "");
        return (l.startsWith("/") ? l.substring(1) : l).split(" ", -1);
    }

    /**
     * Completions for a partial command line ("player" or "console" types it): command names for
     * the first word, else the command's completer (online player names when it has none).
     */
    public List<String> tab(String who, String line) {
        CommandSender sender = who.equalsIgnoreCase("console") ? console : player(who);
        String[] words = words(line);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand c = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (words.length > 1 && c != null && c.getTabCompleter() != null) {
            List<String> found = c.getTabCompleter().onTabComplete(sender, c, words[0], args);
            if (found != null) {
                return new ArrayList<>(found);
            }
        }
        String last = words[words.length - 1].toLowerCase(Locale.ROOT);
        Stream<String> all = words.length == 1 ? commands.keySet().stream()
                : c == null ? Stream.empty() : players.values().stream().map(Player::getName);
        return all.filter(s -> s.toLowerCase(Locale.ROOT).startsWith(last)).collect(Collectors.toList());
    }

    /** Gives a stack; slot -1 adds it like a pick-up (what does not fit drops at the feet). */
    public void give(String player, String material, int amount, int slot) {
        Player p = player(player);
        Material m = Material.getMaterial(material.toUpperCase(Locale.ROOT));
        if (m == null) {
            throw new IllegalArgumentException("unknown material " + material);
        }
        ItemStack item = new ItemStack(m, amount);
        if (slot >= 0) {
            p.getInventory().setItem(slot, item);
        } else {
            for (ItemStack left : p.getInventory().addItem(item).values()) {
                p.getWorld().dropItem(p.getLocation(), left);
            }
        }
    }

    public void xp(String player, int points) {
        player(player).giveExp(points);
    }

    /** Teleports the player; the world is created if it is new. */
    public void move(String player, String world, double x, double y, double z) {
        Player p = player(player);
        Location l = p.getLocation();
        p.teleport(new Location(world(world), x, y, z, l.getYaw(), l.getPitch()));
    }

    /**
     * The player dies of the cause (default ENTITY_ATTACK): PlayerDeathEvent with the inventory's
     * items as drops and min(level * 7, 100) XP; then, unless kept, the drops fall at the spot, the
     * inventory is cleared, an orb gets the dropped XP and level and XP go to 0.
     */
    public void die(String player, String cause) {
        Player p = player(player);
        p.closeInventory();
        p.setLastDamageCause(new EntityDamageEvent(p, cause == null ? EntityDamageEvent.DamageCause.ENTITY_ATTACK
                : EntityDamageEvent.DamageCause.valueOf(cause.toUpperCase(Locale.ROOT))));
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack s : p.getInventory().getContents()) {
            if (s != null) {
                drops.add(s.clone());
            }
        }
        PlayerDeathEvent e = new PlayerDeathEvent(p, drops, Math.min(p.getLevel() * 7, 100));
        pluginManager.callEvent(e);
        Location at = p.getLocation();
        if (!e.getKeepInventory()) {
            for (ItemStack s : e.getDrops()) {
                if (s != null && s.getType() != Material.AIR) {
                    at.getWorld().dropItem(at, s);
                }
            }
            p.getInventory().clear();
        }
        if (!e.getKeepLevel()) {
            final int xp = e.getDroppedExp();
            if (xp > 0) {
                at.getWorld().spawn(at, ExperienceOrb.class, o -> o.setExperience(xp));
            }
            p.setLevel(0);
            p.setExp(0);
            p.setTotalExperience(0);
        }
    }

    /** Right-clicks the block under the player's feet, sneaking or not. */
    public void use(String player, boolean sneak) {
        Player p = player(player);
        Location l = p.getLocation();
        p.setSneaking(sneak);
        try {
            pluginManager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK,
                    l.getWorld().getBlockAt(l.getBlockX(), l.getBlockY() - 1, l.getBlockZ())));
        } finally {
            p.setSneaking(false);
        }
    }

    /**
     * Clicks a raw slot of the open view; unless a handler cancels, the stack clicked in the top
     * inventory moves into the player's inventory (what does not fit stays).
     */
    public void click(String player, int slot, ClickType type) {
        Player p = player(player);
        InventoryClickEvent e = new InventoryClickEvent(p, p.getOpenTop(), slot, type);
        pluginManager.callEvent(e);
        Inventory inv = e.getClickedInventory();
        // Every click type moves the stack here; in the game only a shift-click sends it to the
        // player's inventory, and other clicks pick it up or swap it.
        if (!e.isCancelled() && inv != null && inv != p.getInventory() && inv.getItem(e.getSlot()) != null) {
            inv.setItem(e.getSlot(), p.getInventory().addItem(inv.getItem(e.getSlot())).get(0));
        }
    }

    public void close(String player) {
        player(player).closeInventory();
    }

    /** Location, level and XP, inventory, the open inventory and its items. */
    public String look(String player) {
        Player p = player(player);
        Location l = p.getLocation();
        Inventory top = p.getOpenTop();
        String open = top == p.getInventory() ? "own inventory"
                : plain(top.getTitle()) + " (" + top.getSize() + " slots):" + items(top);
        return String.format(Locale.ROOT, "%s at %s %.2f %.2f %.2f, level %d, exp %.3f, total %d%ninventory:%s%nopen: %s",
                p.getName(), l.getWorld().getName(), l.getX(), l.getY(), l.getZ(), p.getLevel(), p.getExp(),
                p.getTotalExperience(), items(p.getInventory()), open);
    }

    private static String items(Inventory inv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) {
                b.append(String.format("%n  %d: ", i)).append(plain(inv.getItem(i).toString()));
            }
        }
        return b.length() == 0 ? " empty" : b.toString();
    }

    /** Every entity of every world: type, world, block position, name, flags, helmet, item or XP. */
    public String entities() {
        StringBuilder b = new StringBuilder();
        for (World w : worlds.values()) {
            for (Entity e : w.getEntities()) {
                Location l = e.getLocation();
                b.append(String.format("%s %s %d %d %d", e.getClass().getSimpleName(), w.getName(),
                        l.getBlockX(), l.getBlockY(), l.getBlockZ()));
                if (e.getCustomName() != null) {
                    b.append(" name=\"").append(plain(e.getCustomName())).append('"');
                }
                if (!e.flags().isEmpty()) {
                    b.append(" flags=").append(String.join(",", e.flags()));
                }
                if (e instanceof ArmorStand && ((ArmorStand) e).getHelmet() != null) {
                    b.append(" helmet=").append(plain(((ArmorStand) e).getHelmet().toString()));
                }
                if (e instanceof Item) {
                    b.append(" item=").append(plain(((Item) e).getItemStack().toString()));
                }
                if (e instanceof ExperienceOrb) {
                    b.append(" xp=").append(((ExperienceOrb) e).getExperience());
                }
                b.append(String.format("%n"));
            }
        }
        return b.length() == 0 ? "no entities" : b.toString().trim();
    }

    public void unload(String world, int cx, int cz) {
        world(world).unloadChunk(cx, cz);
    }

    public void load(String world, int cx, int cz) {
        world(world).loadChunk(cx, cz);
    }
}
