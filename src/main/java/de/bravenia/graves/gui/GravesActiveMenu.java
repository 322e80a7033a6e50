/*
 * Shows every active grave as a player head in a paged 54-slot admin menu, newest first, 28 per
 * page. build draws the glass frame, sorts a copy of the manager's graves, fills the inner slots
 * from this page's slice, then adds the back button and, where needed, arrow buttons that open a
 * new instance for the neighbouring page. Each head's click handler teleports to its grave, opens
 * it, or removes and archives it.
 */
package de.bravenia.graves.gui;

import de.bravenia.graves.config.GravesConfig;
import de.bravenia.graves.manager.GraveManager;
import de.bravenia.graves.model.Grave;
import de.bravenia.graves.util.ItemBuilder;
import de.bravenia.graves.util.Menu;
import de.bravenia.graves.util.XGraveVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class GravesActiveMenu extends Menu<Plugin> {

    private final GraveManager graveManager;
    /**
     * Zero-based page index; the title shows page + 1, and this page covers sorted graves page*28
     * through page*28+27.
     */
    private final int page;

    public GravesActiveMenu(Plugin plugin, Player player, GraveManager graveManager, Menu<?> parent, int page) {
        super(plugin, player, parent);
        this.graveManager = graveManager;
        this.page = page;
    }

    @Override
    public String title() {
        return "&3Aktive Gräber &8• &7Seite " + (page + 1);
    }

    @Override
    public int size() {
        return 54;
    }

    @Override
    protected void build() {
        buildFrame();

        // Copied into a new list so the sort below reorders only this copy, not the manager's
        // collection.
        List<Grave> all = new ArrayList<Grave>(graveManager.getAllGraves());
        Collections.sort(all, new Comparator<Grave>() {
            @Override
            public int compare(Grave g1, Grave g2) {
                return Long.compare(g2.getSpawnedTime(), g1.getSpawnedTime()); // Newest first
            }
        });

        // 28 matches the four inner rows of seven slots that buildFrame leaves free. Example: page
        // 2 with 60 graves gives startIndex 56 and endIndex 60, so four heads.
        int pageSize = 28;
        int startIndex = page * pageSize;
        int endIndex = Math.min(startIndex + pageSize, all.size());

        int slot = 10;
        for (int i = startIndex; i < endIndex; i++) {
            final Grave grave = all.get(i);
            Location loc = grave.getLocation();
            String worldDisplay = loc.getWorld() != null ? graveManager.getConfig().getWorldDisplayName(loc.getWorld().getName()) : "Welt";

            long elapsedSec = Math.max(0, (System.currentTimeMillis() - grave.getSpawnedTime()) / 1000L);
            int despawnSec = graveManager.getConfig().getDespawnTimeSeconds();
            String timeDisplay;
            // -1 is the setting for graves that never despawn.
            if (despawnSec == -1) {
                timeDisplay = "∞";
            } else {
                // Remaining seconds are clamped at zero and split into minutes and seconds, e.g. a
                // 300 s despawn time after 75 s elapsed leaves 225, shown as 3m 45s.
                long left = Math.max(0, despawnSec - elapsedSec);
                timeDisplay = (left / 60) + "m " + (left % 60) + "s";
            }

            ItemStack head = XGraveVersion.createPlayerSkull(grave.getPlayerName(), grave.getOwnerUUID(), grave.getTexture());

            ItemStack displayItem = new ItemBuilder(head)
                .name("&e" + grave.getPlayerName() + " &7(" + timeDisplay + " verbleibend)")
                .lore(Arrays.asList(
                    "&7Ort: &f" + worldDisplay + " " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ(),
                    "&7Items: &a" + grave.countItems() + " Gegenstände",
                    "&7Erfahrung: &b" + grave.getStoredXP() + " XP",
                    "",
                    "&6▶ Linksklick: &aTeleportieren",
                    "&6▶ Rechtsklick: &eInventar ansehen",
                    "&c▶ Shift-Rechtsklick: &4Löschen & Archivieren"
                ))
                .build();

            set(slot, displayItem, new ClickAction() {
                @Override
                public void execute(InventoryClickEvent e) {
                    // Shift-right is tested first because a shift-right click also reports
                    // isRightClick; any click that is not a right click, including a plain left
                    // click, falls through to teleport.
                    if (e.isShiftClick() && e.isRightClick()) {
                        // Delete & archive grave
                        graveManager.removeGrave(grave, false, "Admin-Löschung via GUI");
                        player.sendMessage(GravesConfig.parseColor(graveManager.getConfig().getPrefixRaw() + "&#FF5555Grab von &f" + grave.getPlayerName() + " &#FF5555gelöscht und archiviert."));
                        XGraveVersion.playSound(player, "ENTITY_ITEM_BREAK", "ITEM_BREAK", 0.8f, 1.0f);
                        // Rebuilds the menu from the manager's current graves after the removal.
                        refresh();
                    } else if (e.isRightClick()) {
                        // Open Grave inventory
                        XGraveVersion.playSound(player, "BLOCK_CHEST_OPEN", "CHEST_OPEN", 0.8f, 1.0f);
                        player.openInventory(grave.getGui());
                    } else {
                        // Teleport
                        Location target = loc.clone().add(0.5, 0.1, 0.5);
                        // Offsets to the block centre and slightly upward, so the player lands on
                        // the grave block rather than on its corner.
                        player.teleport(target);
                        player.sendMessage(GravesConfig.parseColor(graveManager.getConfig().getPrefixRaw() + "&#FFAAFFTeleportiert zum Grab von &f" + grave.getPlayerName() + "&7!"));
                        XGraveVersion.playSound(player, "ENTITY_ENDERMAN_TELEPORT", "ENDERMAN_TELEPORT", 0.8f, 1.0f);
                        player.closeInventory();
                    }
                }
            });

            slot++;
            // Walks only the inner columns: leaving column 7 jumps two ahead past the side panes,
            // so 16 becomes 19. After the last inner slot, 43, the walk reaches 46 and the loop
            // stops.
            if (slot % 9 == 8) slot += 2;
            if (slot >= 44) break;
        }

        // Navigation
        if (page > 0) {
            set(45, new ItemBuilder(Material.ARROW).name("&e« Vorherige Seite").build(), new ClickAction() {
                @Override
                public void execute(InventoryClickEvent e) {
                    // Pages open as new instances that keep the original parent, so the back
                    // button leads to that parent, not to earlier pages.
                    openLater(new GravesActiveMenu(plugin, player, graveManager, parent, page - 1));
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

        if (endIndex < all.size()) {
            set(53, new ItemBuilder(Material.ARROW).name("&eNächste Seite »").build(), new ClickAction() {
                @Override
                public void execute(InventoryClickEvent e) {
                    openLater(new GravesActiveMenu(plugin, player, graveManager, parent, page + 1));
                }
            });
        }
    }

    @Override
    protected void buildFrame() {
        // Fills the top and bottom rows and the outer columns of rows 1 to 4; build runs this
        // first so its buttons at 45, 49 and 53 replace bottom-row panes.
        ItemStack pane = new ItemBuilder(XGraveVersion.createPane(7, "GRAY_STAINED_GLASS_PANE")).name(" ").build();
        for (int i = 0; i < 9; i++) set(i, pane);
        for (int i = 45; i < 54; i++) set(i, pane);
        for (int r = 1; r < 5; r++) {
            set(r * 9, pane);
            set(r * 9 + 8, pane);
        }
    }
}
