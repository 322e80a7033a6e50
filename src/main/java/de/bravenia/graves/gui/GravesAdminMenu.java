/*
 * Builds the 27-slot admin hub, whose middle row holds three buttons. They show grave counts and
 * config values and open the active-graves list, the archive or the settings menu. Each submenu
 * receives this menu as its parent, so their back buttons lead here, and both lists start at page
 * 0.
 */
package de.bravenia.graves.gui;

import de.bravenia.graves.manager.GraveManager;
import de.bravenia.graves.util.ItemBuilder;
import de.bravenia.graves.util.Menu;
import de.bravenia.graves.util.XGraveVersion;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class GravesAdminMenu extends Menu<Plugin> {

    private final GraveManager graveManager;

    public GravesAdminMenu(Plugin plugin, Player player, GraveManager graveManager, Menu<?> parent) {
        super(plugin, player, parent);
        this.graveManager = graveManager;
    }

    @Override
    public String title() {
        return "&6demo-graves &8• &eAdministration";
    }

    @Override
    public int size() {
        // Three rows: frame, buttons, frame.
        return 27;
    }

    @Override
    protected void build() {
        buildFrame();

        // Counts are read once per build, so the lore shows the state at the time the menu was
        // built, not later changes.
        int activeCount = graveManager.getAllGraves().size();
        int archiveCount = graveManager.getArchiveStorage().getArchiveList().size();
        int despawnSec = graveManager.getConfig().getDespawnTimeSeconds();
        // -1 stands for no expiry; otherwise seconds become minutes and seconds, e.g. 600 gives
        // 10m 0s and 90 gives 1m 30s.
        String timeDisplay = despawnSec == -1 ? "Unbegrenzt" : (despawnSec / 60) + "m " + (despawnSec % 60) + "s";

        set(11, new ItemBuilder(Material.CHEST)
            .name("&eAktive Gräber")
            .lore(Arrays.asList(
                "&7Derzeit aktiv: &a" + activeCount + " Gräber",
                "",
                "&7▶ Klicke hier, um alle Gräber",
                "&7  zu inspizieren oder zu teleportieren."
            ))
            .build(), new ClickAction() {
                @Override
                public void execute(InventoryClickEvent e) {
                    XGraveVersion.playSound(player, "UI_BUTTON_CLICK", "CLICK", 0.7f, 1.2f);
                    // GravesAdminMenu.this is required because a plain this here would refer to
                    // the anonymous ClickAction, not to the menu.
                    openLater(new GravesActiveMenu(plugin, player, graveManager, GravesAdminMenu.this, 0));
                }
            });

        set(13, new ItemBuilder(Material.ENDER_CHEST)
            .name("&6Grab-Archiv & Wiederherstellung")
            .lore(Arrays.asList(
                "&7Im Archiv: &e" + archiveCount + " abgelaufene Gräber",
                "",
                "&7▶ Klicke hier, um abgelaufene",
                "&7  Inventare einzusehen oder Spielern",
                "&7  wiederherzustellen."
            ))
            .build(), new ClickAction() {
                @Override
                public void execute(InventoryClickEvent e) {
                    XGraveVersion.playSound(player, "UI_BUTTON_CLICK", "CLICK", 0.7f, 1.2f);
                    openLater(new GravesArchiveMenu(plugin, player, graveManager, GravesAdminMenu.this, 0));
                }
            });

        set(15, new ItemBuilder(XGraveVersion.safeMaterial("REPEATER", "DIODE", Material.REDSTONE))
            .name("&bEinstellungen & Ablaufzeit")
            .lore(Arrays.asList(
                "&7Ablaufzeit: &f" + timeDisplay,
                "&7Instant-Pickup: " + (graveManager.getConfig().isEnableInstantPickup() ? "&aAktiviert" : "&cDeaktiviert"),
                "&7Items bei Ablauf: " + (graveManager.getConfig().isDropItems() ? "&aDroppen" : "&cLöschen"),
                "",
                "&7▶ Klicke hier, um Einstellungen",
                "&7  live im Spiel anzupassen."
            ))
            .build(), new ClickAction() {
                @Override
                public void execute(InventoryClickEvent e) {
                    XGraveVersion.playSound(player, "UI_BUTTON_CLICK", "CLICK", 0.7f, 1.2f);
                    // Unlike the two paged lists, the settings menu takes no page argument.
                    openLater(new GravesSettingsMenu(plugin, player, graveManager, GravesAdminMenu.this));
                }
            });
    }

    @Override
    protected void buildFrame() {
        // Frames the top and bottom rows plus slots 9 and 17, leaving 10 to 16 open for the
        // buttons at 11, 13 and 15.
        ItemStack pane = new ItemBuilder(XGraveVersion.createPane(7, "GRAY_STAINED_GLASS_PANE")).name(" ").build();
        for (int i = 0; i < 9; i++) set(i, pane);
        for (int i = 18; i < 27; i++) set(i, pane);
        set(9, pane);
        set(17, pane);
    }
}
