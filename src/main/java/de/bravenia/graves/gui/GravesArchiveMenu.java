/*
 * Lists archived graves in a paged 54-slot menu, 28 per page in the order the archive storage
 * returns them. Each entry is a minecart icon showing death date, reason, location, item count, XP
 * and restore status. build decodes each entry's Base64 item data to count items. A left click
 * restores the entry to its owner if that player is online, and a right click opens a separate
 * inventory built from the same data. Paging and the back button work like the active-graves menu,
 * opening new instances that keep the original parent.
 */
package de.bravenia.graves.gui;

import de.bravenia.graves.config.GravesConfig;
import de.bravenia.graves.manager.GraveManager;
import de.bravenia.graves.storage.ArchivedGraveData;
import de.bravenia.graves.storage.GraveStorage;
import de.bravenia.graves.util.ItemBuilder;
import de.bravenia.graves.util.Menu;
import de.bravenia.graves.util.XGraveVersion;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class GravesArchiveMenu extends Menu<Plugin> {

    /**
     * Formats death times as day.month.year hour:minute in the JVM's default time zone; one
     * instance is shared by every menu of this class.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private final GraveManager graveManager;
    private final int page;

    public GravesArchiveMenu(Plugin plugin, Player player, GraveManager graveManager, Menu<?> parent, int page) {
        super(plugin, player, parent);
        this.graveManager = graveManager;
        this.page = page;
    }

    @Override
    public String title() {
        return "&6Grab-Archiv &8• &7Seite " + (page + 1);
    }

    @Override
    public int size() {
        return 54;
    }

    @Override
    protected void build() {
        buildFrame();

        List<ArchivedGraveData> archive = graveManager.getArchiveStorage().getArchiveList();

        // Same 28 inner slots that buildFrame leaves free; e.g. 30 entries put 0 to 27 on page 0
        // and 28 and 29 on page 1.
        int pageSize = 28;
        int startIndex = page * pageSize;
        int endIndex = Math.min(startIndex + pageSize, archive.size());

        int slot = 10;
        for (int i = startIndex; i < endIndex; i++) {
            final ArchivedGraveData data = archive.get(i);
            String dateStr = DATE_FORMAT.format(new Date(data.getDeathTime()));
            // Counts items rather than stacks and skips air, so a stack of 64 plus one sword
            // counts as 65.
            ItemStack[] items = GraveStorage.itemsFromBase64(data.getItems());
            int itemCount = 0;
            for (ItemStack it : items) {
                if (!XGraveVersion.isAir(it)) {
                    itemCount += it.getAmount();
                }
            }

            // Restored entries get a plain minecart and the rest a chest minecart, so the status
            // is visible without reading the lore.
            Material icon = data.isRestored() ? XGraveVersion.safeMaterial("MINECART", "MINECART", Material.MINECART) : XGraveVersion.safeMaterial("CHEST_MINECART", "STORAGE_MINECART", Material.MINECART);

            ItemStack displayItem = new ItemBuilder(icon)
                .name("&6" + data.getPlayerName() + " &8• &7" + dateStr)
                .lore(Arrays.asList(
                    "&7Grund: &e" + data.getReason(),
                    "&7Ort: &f" + data.getLocation(),
                    "&7Items: &a" + itemCount + " Gegenstände",
                    "&7Erfahrung: &b" + data.getXp() + " XP",
                    "&7Status: " + (data.isRestored() ? "&aWiederhergestellt" : "&cNicht wiederhergestellt"),
                    "",
                    "&a▶ Linksklick: &aDem Spieler wiederherstellen",
                    "&e▶ Rechtsklick: &eInventar ansehen & Items nehmen"
                ))
                .build();

            set(slot, displayItem, new ClickAction() {
                @Override
                public void execute(InventoryClickEvent e) {
                    // A right click, with or without shift, opens the item view; every other click
                    // tries a restore.
                    if (e.isRightClick()) {
                        openArchivedInventory(data);
                    } else {
                        // Try to restore to online player
                        Player target = Bukkit.getPlayerExact(data.getPlayerName());
                        if (target != null && target.isOnline()) {
                            boolean ok = graveManager.getArchiveStorage().restoreGraveToPlayer(data, target);
                            if (ok) {
                                player.sendMessage(GravesConfig.parseColor(graveManager.getConfig().getPrefixRaw() + "&#33FF33Inventar erfolgreich an &f" + target.getName() + " &#33FF33wiederhergestellt!"));
                                target.sendMessage(GravesConfig.parseColor(graveManager.getConfig().getPrefixRaw() + "&#33FF33Ein Admin hat dein abgelaufenes Grab-Inventar wiederhergestellt!"));
                                XGraveVersion.playSound(player, "ENTITY_PLAYER_LEVELUP", "LEVEL_UP", 1.0f, 1.0f);
                                XGraveVersion.playSound(target, "ENTITY_PLAYER_LEVELUP", "LEVEL_UP", 1.0f, 1.0f);
                                // Rebuilds the list from the archive storage so the entry shows
                                // its current status.
                                refresh();
                            } else {
                                player.sendMessage(GravesConfig.parseColor(graveManager.getConfig().getPrefixRaw() + "&#FF3333Fehler bei der Wiederherstellung!"));
                            }
                        } else {
                            player.sendMessage(GravesConfig.parseColor(graveManager.getConfig().getPrefixRaw() + "&#FFAA00Spieler &f" + data.getPlayerName() + " &#FFAA00ist aktuell offline! Klicke mit Rechtsklick, um die Items anzusehen."));
                        }
                    }
                }
            });

            // Pre-increment, then skip the side panes: after 16 comes 19, and after 43 the slot
            // becomes 46, which ends the loop.
            if (++slot % 9 == 8) slot += 2;
            if (slot >= 44) break;
        }

        // Navigation
        if (page > 0) {
            set(45, new ItemBuilder(Material.ARROW).name("&e« Vorherige Seite").build(), new ClickAction() {
                @Override
                public void execute(InventoryClickEvent e) {
                    // Opens a new instance for the previous page with the original parent kept, so
                    // back never steps through earlier pages.
                    openLater(new GravesArchiveMenu(plugin, player, graveManager, parent, page - 1));
                }
            });
        }

        set(49, new ItemBuilder(XGraveVersion.safeMaterial("BARRIER", "REDSTONE_BLOCK", Material.REDSTONE_BLOCK)).name("&cZurück zum Menü").build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent e) {
                if (parent != null) parent.open();
                else player.closeInventory();
            }
        });

        if (endIndex < archive.size()) {
            set(53, new ItemBuilder(Material.ARROW).name("&eNächste Seite »").build(), new ClickAction() {
                @Override
                public void execute(InventoryClickEvent e) {
                    openLater(new GravesArchiveMenu(plugin, player, graveManager, parent, page + 1));
                }
            });
        }
    }

    /**
     * Opens a plain 54-slot inventory with no holder, holding clones of the decoded items at their
     * original indices; items past index 53 are not shown, and this method writes nothing back to
     * the archive data.
     */
    private void openArchivedInventory(ArchivedGraveData data) {
        String title = "Archiv • " + data.getPlayerName();
        // Cut to 32 characters before the colour prefix is added.
        if (title.length() > 32) title = title.substring(0, 32);
        Inventory inv = Bukkit.createInventory(null, 54, XGraveVersion.colorize("&6" + title));
        ItemStack[] items = GraveStorage.itemsFromBase64(data.getItems());
        for (int i = 0; i < Math.min(items.length, 54); i++) {
            if (!XGraveVersion.isAir(items[i])) {
                inv.setItem(i, items[i].clone());
            }
        }
        player.openInventory(inv);
        XGraveVersion.playSound(player, "BLOCK_CHEST_OPEN", "CHEST_OPEN", 0.8f, 1.0f);
    }

    @Override
    protected void buildFrame() {
        // Same frame as the active-graves menu; build draws it first so the navigation buttons
        // overwrite panes in the bottom row.
        ItemStack pane = new ItemBuilder(XGraveVersion.createPane(7, "GRAY_STAINED_GLASS_PANE")).name(" ").build();
        for (int i = 0; i < 9; i++) set(i, pane);
        for (int i = 45; i < 54; i++) set(i, pane);
        for (int r = 1; r < 5; r++) {
            set(r * 9, pane);
            set(r * 9 + 8, pane);
        }
    }
}
