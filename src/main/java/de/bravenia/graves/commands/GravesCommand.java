/*
 * Handles the /graves command and its tab completion. onCommand lowercases the first argument and
 * sends it to one of several actions, many of which also accept German aliases. Players can list,
 * claim, open or teleport to their own graves. Admins get menus, restore, a global language switch
 * and reload. Every branch returns true, so Bukkit never prints the command's usage text. Actions
 * that need "a grave" take the first entry that GraveManager.getGravesByPlayer returns. All
 * permission checks go through hasPerm, and all output goes through GravesConfig.parseColor.
 */
package de.bravenia.graves.commands;

import de.bravenia.graves.config.GravesConfig;
import de.bravenia.graves.gui.GravesAdminMenu;
import de.bravenia.graves.gui.GravesArchiveMenu;
import de.bravenia.graves.manager.GraveManager;
import de.bravenia.graves.model.Grave;
import de.bravenia.graves.storage.ArchivedGraveData;
import de.bravenia.graves.util.XGraveVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class GravesCommand implements CommandExecutor, TabCompleter {
    private final Plugin plugin;
    private final GraveManager graveManager;
    private final GravesConfig config;

    public GravesCommand(Plugin plugin, GraveManager graveManager) {
        this.plugin = plugin;
        this.graveManager = graveManager;
        // The config is taken from the manager once, so reload and lang change the same object
        // that the manager reads.
        this.config = graveManager.getConfig();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, a player who has at least one active grave sees their grave list.
        // Console senders and players without graves get the help text.
        if (args.length == 0) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                List<Grave> graves = graveManager.getGravesByPlayer(player.getUniqueId());
                if (!graves.isEmpty()) {
                    // The synthetic one-element args array makes handleList take its own-graves
                    // path, which still requires niktrick.graves.list.
                    handleList(sender, new String[]{"list"});
                    return true;
                }
            }
            sendHelp(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        // Locale.ROOT keeps the lowercasing the same under any server locale, so sub-command
        // matching does not depend on language rules such as the Turkish dotless i.
        String sub = args[0].toLowerCase(Locale.ROOT);

        // "open" only shows the grave's inventory view; "claim", "pickup" and "einsammeln" move
        // the items back to the player through the manager.
        if (sub.equals("claim") || sub.equals("open") || sub.equals("pickup") || sub.equals("einsammeln")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(GravesConfig.parseColor(config.getCmdPlayerOnly()));
                return true;
            }
            Player player = (Player) sender;
            List<Grave> graves = graveManager.getGravesByPlayer(player.getUniqueId());
            if (graves.isEmpty()) {
                player.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#FF5555Du hast aktuell keine aktiven Gräber."));
                return true;
            }
            Grave g = graves.get(0);
            if (sub.equals("open")) {
                player.openInventory(g.getGui());
                XGraveVersion.playSound(player, "BLOCK_CHEST_OPEN", "CHEST_OPEN", 0.8f, 1.0f);
            } else {
                // When restoring fails, nothing is sent from this method.
                boolean ok = graveManager.restoreActiveGraveToPlayer(g, player);
                if (ok) {
                    player.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#33FF33Grab-Inventar erfolgreich wiederhergestellt!"));
                    XGraveVersion.playSound(player, "ENTITY_PLAYER_LEVELUP", "LEVEL_UP", 1.0f, 1.0f);
                }
            }
            return true;
        }

        if (sub.equals("admin") || sub.equals("gui") || sub.equals("menu")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(GravesConfig.parseColor(config.getCmdPlayerOnly()));
                return true;
            }
            Player player = (Player) sender;
            if (!hasPerm(player, "niktrick.graves.admin")) {
                player.sendMessage(GravesConfig.parseColor(config.getCmdNoPermission()));
                return true;
            }
            new GravesAdminMenu(plugin, player, graveManager, null).open();
            return true;
        }

        if (sub.equals("history") || sub.equals("archive") || sub.equals("archiv")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(GravesConfig.parseColor(config.getCmdPlayerOnly()));
                return true;
            }
            Player player = (Player) sender;
            if (!hasPerm(player, "niktrick.graves.admin")) {
                player.sendMessage(GravesConfig.parseColor(config.getCmdNoPermission()));
                return true;
            }
            new GravesArchiveMenu(plugin, player, graveManager, null, 0).open();
            return true;
        }

        if (sub.equals("restore") || sub.equals("wiederherstellen")) {
            handleRestore(sender, args);
            return true;
        }

        if (sub.equals("lang") || sub.equals("language")) {
            // lang and reload accept either the admin node or the reload node.
            if (!hasPerm(sender, "niktrick.graves.admin", "niktrick.graves.reload")) {
                sender.sendMessage(GravesConfig.parseColor(config.getCmdNoPermission()));
                return true;
            }
            // A missing argument, or any value other than de or en, falls through and only reports
            // the current language.
            if (args.length >= 2) {
                String target = args[1].toLowerCase(Locale.ROOT);
                if (target.equals("de") || target.equals("en")) {
                    config.setLanguage(target);
                    if ("de".equals(target)) {
                        sender.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#33FF33Sprache wurde auf &eDeutsch &#33FF33geändert."));
                    } else {
                        sender.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#33FF33Language set to &eEnglish&#33FF33."));
                    }
                    return true;
                }
            }
            sender.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + (config.isDe() ? "&7Aktuelle Sprache: &e" + config.getLanguage() + " &7(Verfügbar: &bde&7, &ben&7)" : "&7Current language: &e" + config.getLanguage() + " &7(Available: &bde&7, &ben&7)")));
            return true;
        }

        if (sub.equals("reload")) {
            if (!hasPerm(sender, "niktrick.graves.admin", "niktrick.graves.reload")) {
                sender.sendMessage(GravesConfig.parseColor(config.getCmdNoPermission()));
                return true;
            }
            // The config is re-read into the shared config object; nothing else is rebuilt.
            config.load();
            sender.sendMessage(GravesConfig.parseColor(config.getReloadSuccess()));
            return true;
        }

        if (sub.equals("list")) {
            handleList(sender, args);
            return true;
        }

        if (sub.equals("tp")) {
            handleTp(sender, args);
            return true;
        }

        sender.sendMessage(GravesConfig.parseColor(config.getCmdInvalidCommand()));
        return true;
    }

    /**
     * The help language follows config.isDe. The admin lines appear only for senders who pass
     * hasPerm with the admin node.
     */
    private void sendHelp(CommandSender sender) {
        if (config.isDe()) {
            sender.sendMessage(GravesConfig.parseColor("&6&lNT-graves &8• &eHilfe"));
            sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves list &8| &bListet deine Gräber auf"));
            sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves claim &8| &bSammelt dein Grab-Inventar ein"));
            sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves open &8| &bÖffnet dein Grab-Inventar"));
            sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves tp &8| &bTeleportiert zum letzten Grab"));
            if (hasPerm(sender, "niktrick.graves.admin")) {
                sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves admin &8| &bAdmin-Menü & Gräber-Einstellungen"));
                sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves history &8| &bArchiv aller abgelaufenen Gräber"));
                sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves restore <spieler> &8| &bGrab-Inventar wiederherstellen"));
                sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves reload &8| &bKonfiguration neu laden"));
                sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves lang <de|en> &8| &bSprache ändern (Global)"));
            }
        } else {
            sender.sendMessage(GravesConfig.parseColor("&6&lNT-graves &8• &eHelp"));
            sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves list &8| &bLists your active graves"));
            sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves claim &8| &bCollects your grave inventory"));
            sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves open &8| &bOpens your grave inventory"));
            sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves tp &8| &bTeleports to your last grave"));
            if (hasPerm(sender, "niktrick.graves.admin")) {
                sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves admin &8| &bAdmin menu & grave settings"));
                sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves history &8| &bArchive of expired/cleared graves"));
                sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves restore <player> &8| &bRestore grave inventory"));
                sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves reload &8| &bReloads configuration"));
                sender.sendMessage(GravesConfig.parseColor(" &e➤ &f/graves lang <de|en> &8| &bChanges plugin language (Global)"));
            }
        }
    }

    /**
     * The argument is resolved in this order. First, an online player with an active grave has
     * that grave restored. Next, if a player matched, their first archived grave is used.
     * Otherwise the argument is tried as an archive id, and then as an archived player name
     * ignoring case. Archived items are then handed out only if the owner is online.
     */
    private void handleRestore(CommandSender sender, String[] args) {
        if (!hasPerm(sender, "niktrick.graves.admin", "niktrick.graves.restore")) {
            sender.sendMessage(GravesConfig.parseColor(config.getCmdNoPermission()));
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#FF5555Benutzung: /graves restore <spieler|archivId>"));
            return;
        }
        String targetStr = args[1];
        // Bukkit.getPlayer(String) matches only online players and can match a name prefix, so a
        // short argument may resolve to a player whose full name differs.
        Player targetPlayer = Bukkit.getPlayer(targetStr);
        if (targetPlayer != null && targetPlayer.isOnline()) {
            List<Grave> activeGraves = graveManager.getGravesByPlayer(targetPlayer.getUniqueId());
            // If there is no active grave, or restoring it returns false, execution falls through
            // to the archive lookup below.
            if (!activeGraves.isEmpty()) {
                Grave activeGrave = activeGraves.get(0);
                boolean ok = graveManager.restoreActiveGraveToPlayer(activeGrave, targetPlayer);
                if (ok) {
                    sender.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#33FF33Aktives Grab-Inventar erfolgreich an &f" + targetPlayer.getName() + " &#33FF33wiederhergestellt!"));
                    targetPlayer.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#33FF33Dein Grab-Inventar wurde von einem Admin wiederhergestellt!"));
                    XGraveVersion.playSound(targetPlayer, "ENTITY_PLAYER_LEVELUP", "LEVEL_UP", 1.0f, 1.0f);
                    return;
                }
            }
        }

        ArchivedGraveData targetData = null;
        if (targetPlayer != null) {
            List<ArchivedGraveData> list = graveManager.getArchiveStorage().getArchivedGravesForPlayer(targetPlayer.getUniqueId());
            if (!list.isEmpty()) {
                // The first archived entry returned for the player's UUID is the one that gets
                // restored.
                targetData = list.get(0);
            }
        } else {
            targetData = graveManager.getArchiveStorage().getArchivedGrave(targetStr);
            if (targetData == null) {
                // Used only when the archive-id lookup fails: a linear scan that takes the first
                // archived entry whose stored player name equals the argument, ignoring case.
                for (ArchivedGraveData d : graveManager.getArchiveStorage().getArchiveList()) {
                    if (d.getPlayerName().equalsIgnoreCase(targetStr)) {
                        targetData = d;
                        break;
                    }
                }
            }
        }

        if (targetData == null) {
            sender.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#FF5555Kein aktives oder archiviertes Grab für '" + targetStr + "' gefunden!"));
            return;
        }

        // Archived items are handed out only to an online player; otherwise the admin is pointed
        // to the history menu. An archive id names no player, so its owner is looked up by name.
        if (targetPlayer == null) targetPlayer = Bukkit.getPlayerExact(targetData.getPlayerName());
        if (targetPlayer != null && targetPlayer.isOnline()) {
            boolean ok = graveManager.getArchiveStorage().restoreGraveToPlayer(targetData, targetPlayer);
            if (ok) {
                sender.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#33FF33Grab-Inventar erfolgreich an &f" + targetPlayer.getName() + " &#33FF33wiederhergestellt!"));
                targetPlayer.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#33FF33Dein abgelaufenes Grab-Inventar wurde von einem Admin wiederhergestellt!"));
                XGraveVersion.playSound(targetPlayer, "ENTITY_PLAYER_LEVELUP", "LEVEL_UP", 1.0f, 1.0f);
            } else {
                sender.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#FF3333Fehler bei der Wiederherstellung!"));
            }
        } else {
            sender.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#FFAA00Spieler &f" + targetData.getPlayerName() + " &#FFAA00ist offline! Nutze &e/graves history&#FFAA00, um das Inventar einzusehen."));
        }
    }

    /**
     * A second argument lists another player's graves and needs the admin node; the target is
     * looked up online first, then as an offline player. Without that argument the sender's own
     * graves are listed, which needs niktrick.graves.list and a player sender.
     */
    private void handleList(CommandSender sender, String[] args) {
        UUID targetUuid;
        String targetName;

        if (args.length > 1) {
            if (!hasPerm(sender, "niktrick.graves.admin")) {
                sender.sendMessage(GravesConfig.parseColor(config.getCmdNoPermission()));
                return;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target != null) {
                targetUuid = target.getUniqueId();
                targetName = target.getName();
            } else {
                OfflinePlayer op = Bukkit.getOfflinePlayer(args[1]);
                // getOfflinePlayer(String) returns an object even for names that never joined, so
                // names with no play history are rejected here.
                if (!op.hasPlayedBefore() && !op.isOnline()) {
                    sender.sendMessage(GravesConfig.parseColor(config.getCmdInvalidPlayer().replace("%player%", args[1])));
                    return;
                }
                targetUuid = op.getUniqueId();
                // An offline player's name can be null, in which case the name as typed is shown
                // instead.
                targetName = op.getName() != null ? op.getName() : args[1];
            }
        } else {
            if (!(sender instanceof Player)) {
                sender.sendMessage(GravesConfig.parseColor(config.getCmdPlayerOnly()));
                return;
            }
            Player player = (Player) sender;
            if (!hasPerm(sender, "niktrick.graves.list")) {
                sender.sendMessage(GravesConfig.parseColor(config.getCmdNoPermission()));
                return;
            }
            targetUuid = player.getUniqueId();
            targetName = player.getName();
        }

        List<Grave> graves = graveManager.getGravesByPlayer(targetUuid);
        if (graves.isEmpty()) {
            sender.sendMessage(GravesConfig.parseColor(config.getGraveListNoGraves()));
            return;
        }

        sender.sendMessage(GravesConfig.parseColor(config.getGraveListHeader()));
        for (Grave g : graves) {
            Location loc = g.getLocation();
            // "world" is used both for display and in the teleport text when the grave's world is
            // not available.
            String worldName = loc.getWorld() != null ? loc.getWorld().getName() : "world";
            String worldDisplay = config.getWorldDisplayName(worldName);
            int x = loc.getBlockX();
            int y = loc.getBlockY();
            int z = loc.getBlockZ();

            // Age is computed from the spawn timestamp; for example, a grave spawned 150000 ms ago
            // gives 150 s, which formatElapsed shows as "2m ago".
            long elapsedMs = System.currentTimeMillis() - g.getSpawnedTime();
            long elapsedSec = elapsedMs / 1000;
            String timeStr = formatElapsed(elapsedSec);

            // Uses block coordinates, the same values isGraveLocation compares, so a non-admin who
            // types this command back passes the ownership check.
            String tpCmd = "/graves tp " + worldName + " " + x + " " + y + " " + z;

            // The configured [TP] marker is dropped; the row gets its own plain-text prefixes instead
            String lineText = config.getGraveListFormat()
                    .replace("[TP] ", "")
                    .replace("[TP]", "")
                    .replace("%player%", targetName)
                    .replace("%world%", worldDisplay)
                    .replace("%x%", String.valueOf(x))
                    .replace("%y%", String.valueOf(y))
                    .replace("%z%", String.valueOf(z))
                    .replace("%time%", timeStr);

            // The row is plain text: the bracketed labels are not clickable, and the TP part shows
            // the command the player has to type.
            sender.sendMessage(GravesConfig.parseColor(
                    "&a[Claim] " +
                    "&6[Öffnen] " +
                    "&c[TP: " + tpCmd + "] " +
                    "&f" + lineText
            ));
        }
    }

    /**
     * Supports two forms: "tp <world> <x> <y> <z>" teleports to given coordinates, and a bare "tp"
     * teleports to the first grave the manager lists for the player. Any arguments beyond the
     * fifth are ignored.
     */
    private void handleTp(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(GravesConfig.parseColor(config.getCmdPlayerOnly()));
            return;
        }
        Player player = (Player) sender;
        if (!hasPerm(player, "niktrick.graves.tp")) {
            player.sendMessage(GravesConfig.parseColor(config.getCmdNoPermission()));
            return;
        }
        if (args.length >= 5) {
            World world = Bukkit.getWorld(args[1]);
            if (world == null) {
                player.sendMessage(GravesConfig.parseColor(config.getCmdInvalidValue().replace("%value%", args[1])));
                return;
            }
            // A coordinate that does not parse as a double, or any exception during teleport,
            // produces the invalid-command message.
            try {
                double x = Double.parseDouble(args[2]);
                double y = Double.parseDouble(args[3]);
                double z = Double.parseDouble(args[4]);
                // Without the admin node, a player may only teleport to the block of one of their
                // own active graves.
                if (!hasPerm(player, "niktrick.graves.admin") && !isGraveLocation(player.getUniqueId(), world, x, y, z)) {
                    player.sendMessage(GravesConfig.parseColor(config.getCmdInvalidCommand()));
                    return;
                }
                // Adds 0.5 to x and z to reach the block centre and lifts y by 0.1, keeping the
                // player's yaw and pitch. For example, "10 64 -3" becomes 10.5, 64.1, -2.5.
                Location target = new Location(world, x + 0.5, y + 0.1, z + 0.5, player.getLocation().getYaw(), player.getLocation().getPitch());
                player.teleport(target);
                // The (int) cast rounds toward zero, so a typed -3.7 is shown as -3.
                player.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#FFAAFFTeleportiert zu &f" + config.getWorldDisplayName(world.getName()) + " " + (int) x + ", " + (int) y + ", " + (int) z));
            } catch (Exception ex) {
                player.sendMessage(GravesConfig.parseColor(config.getCmdInvalidCommand()));
            }
            return;
        }

        List<Grave> graves = graveManager.getGravesByPlayer(player.getUniqueId());
        if (graves.isEmpty()) {
            player.sendMessage(GravesConfig.parseColor(config.getGraveListNoGraves()));
            return;
        }
        Grave latest = graves.get(0);
        // The location is cloned first because Location.add changes the object it is called on,
        // and without the clone the grave's own stored location would shift.
        Location loc = latest.getLocation().clone().add(0.5, 0.1, 0.5);
        player.teleport(loc);
        player.sendMessage(GravesConfig.parseColor(config.getPrefixRaw() + "&#FFAAFFTeleportiert zu deinem letzten Grab!"));
    }

    /**
     * Worlds are compared by name and coordinates by block. Math.floor matches how getBlockX
     * rounds negatives: a typed -2.5 floors to -3, while a plain (int) cast would give -2 and miss
     * the grave.
     */
    private boolean isGraveLocation(UUID owner, World world, double x, double y, double z) {
        for (Grave g : graveManager.getGravesByPlayer(owner)) {
            Location loc = g.getLocation();
            if (loc == null || loc.getWorld() == null || !loc.getWorld().getName().equals(world.getName())) continue;
            if (loc.getBlockX() == (int) Math.floor(x) && loc.getBlockY() == (int) Math.floor(y) && loc.getBlockZ() == (int) Math.floor(z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Truncating units: 59 gives "59s ago", 3599 gives "59m ago" and 7200 gives "2h ago". Hours
     * are never rolled into days.
     */
    private String formatElapsed(long sec) {
        if (sec < 60) return sec + "s ago";
        long min = sec / 60;
        if (min < 60) return min + "m ago";
        long h = min / 60;
        return h + "h ago";
    }

    /**
     * Ops and two catch-all nodes pass every check; anyone else needs at least one of the listed
     * nodes. With no nodes listed, only those three cases pass.
     */
    private boolean hasPerm(CommandSender sender, String... perms) {
        if (sender.isOp() || sender.hasPermission("bordermc.admin") || sender.hasPermission("niktrick.admin")) {
            return true;
        }
        for (String p : perms) {
            if (sender.hasPermission(p)) return true;
        }
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Aliases such as "menu" or "archiv" are never suggested; only the main sub-command names
        // are offered, and the admin ones only to admin-node holders.
        if (args.length == 1) {
            List<String> list = new ArrayList<>(Arrays.asList("help", "list", "claim", "open", "tp"));
            if (hasPerm(sender, "niktrick.graves.admin")) {
                list.add("admin");
                list.add("history");
                list.add("restore");
                list.add("reload");
                list.add("lang");
            }
            return filterPrefix(list, args[0]);
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("lang") || args[0].equalsIgnoreCase("language")) && hasPerm(sender, "niktrick.graves.admin")) {
            return filterPrefix(Arrays.asList("de", "en"), args[1]);
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("list") || args[0].equalsIgnoreCase("restore"))) {
            List<String> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                names.add(p.getName());
            }
            return filterPrefix(names, args[1]);
        }
        return Collections.emptyList();
    }

    /**
     * Keeps every entry that starts with the typed prefix ignoring case, in the original order and
     * casing; an empty prefix keeps all of them.
     */
    private List<String> filterPrefix(Collection<String> list, String prefix) {
        List<String> result = new ArrayList<>();
        String lower = prefix.toLowerCase(Locale.ROOT);
        for (String s : list) {
            if (s.toLowerCase(Locale.ROOT).startsWith(lower)) {
                result.add(s);
            }
        }
        return result;
    }
}
