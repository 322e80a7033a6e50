/*
 * Builds a four-row settings inventory in which each button shows one value read from the
 * GraveManager's GravesConfig in its lore. On click, a button writes the changed value back, calls
 * saveChanges(), plays a click sound and calls refresh(). The toggle buttons negate the boolean
 * captured when build() ran, so each click flips the state the lore currently shows. The
 * despawn-time button rereads the config on every click. A glass-pane frame fills the outer ring;
 * settings sit in inner slots 10 to 24, with back and save buttons on the bottom row.
 */
package de.bravenia.graves.gui;

import de.bravenia.graves.config.GravesConfig;
import de.bravenia.graves.manager.GraveManager;
import de.bravenia.graves.util.ItemBuilder;
import de.bravenia.graves.util.Menu;
import de.bravenia.graves.util.XGraveVersion;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Menu subclass whose title, size, build and buildFrame overrides define the settings screen; the
 * config object is reached through the injected GraveManager on each build.
 */
public class GravesSettingsMenu extends Menu<Plugin> {

    private final GraveManager graveManager;

    public GravesSettingsMenu(Plugin plugin, Player player, GraveManager graveManager, Menu<?> parent) {
        super(plugin, player, parent);
        this.graveManager = graveManager;
    }

    @Override
    public String title() {
        return "&bniktrick-graves &8• &3Einstellungen";
    }

    @Override
    public int size() {
        // Four rows of nine; buildFrame's loops assume exactly these slots 0 to 35.
        return 36;
    }

    @Override
    protected void build() {
        buildFrame();
        final GravesConfig cfg = graveManager.getConfig();

        // 1. Despawn time
        int sec = cfg.getDespawnTimeSeconds();
        // A value of -1 means unlimited; otherwise minutes and leftover seconds are shown, e.g.
        // 1250 becomes "20m 50s (1250s)" since 1250/60 = 20 and 1250%60 = 50.
        String timeDisplay = (sec == -1) ? "∞ (Unbegrenzt)" : (sec / 60) + "m " + (sec % 60) + "s (" + sec + "s)";

        set(10, new ItemBuilder(XGraveVersion.CLOCK_MAT)
                .name("&6Ablaufzeit (Despawn-Timer)")
                .lore(Arrays.asList(
                        "&7Aktuell eingestellt: &e" + timeDisplay,
                        "",
                        "&a▶ Linksklick: &f+30 Sekunden",
                        "&c▶ Rechtsklick: &f-30 Sekunden",
                        "&b▶ Shift-Linksklick: &f+5 Minuten",
                        "&4▶ Shift-Rechtsklick: &f-5 Minuten",
                        "&d▶ Mittlerer Klick: &fAuf Unbegrenzt (-1) umschalten"
                ))
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent e) {
                // Reads the live config value at click time instead of the captured sec, so steps
                // accumulate correctly even on back-to-back clicks.
                int current = cfg.getDespawnTimeSeconds();
                if (e.getClick() == ClickType.MIDDLE) {
                    // Middle click toggles between unlimited and 1200 seconds; from any finite
                    // value it goes to unlimited.
                    cfg.setDespawnTimeSeconds(current == -1 ? 1200 : -1);
                } else if (e.isShiftClick()) {
                    // Shift-left from unlimited starts at 300, otherwise adds 300 with no upper
                    // bound; shift-right treats unlimited as 1200 and never goes below 10, e.g.
                    // 200 becomes max(10, -100) = 10 and -1 becomes 900.
                    if (e.isLeftClick()) cfg.setDespawnTimeSeconds(current == -1 ? 300 : current + 300);
                    else if (e.isRightClick()) cfg.setDespawnTimeSeconds(Math.max(10, (current == -1 ? 1200 : current) - 300));
                } else {
                    // Same rules in 30-second steps: left from unlimited gives 30, right from
                    // unlimited gives 1170, and 25 minus 30 is floored to 10.
                    if (e.isLeftClick()) cfg.setDespawnTimeSeconds(current == -1 ? 30 : current + 30);
                    else if (e.isRightClick()) cfg.setDespawnTimeSeconds(Math.max(10, (current == -1 ? 1200 : current) - 30));
                }
                // Persisted on every click, before the sound and refresh, so the stored value
                // never lags the menu.
                cfg.saveChanges();
                playClick();
                refresh();
            }
        });

        // 2. Instant Pickup
        boolean instant = cfg.isEnableInstantPickup();
        set(12, new ItemBuilder(Material.HOPPER)
                .name("&eInstant-Pickup (Shift-Klick)")
                .lore(Arrays.asList(
                        "&7Status: " + (instant ? "&aAktiviert" : "&cDeaktiviert"),
                        "&7Erlaubt Spielern durch Sneaken + Rechtsklick",
                        "&7das gesamte Grab sofort aufzusammeln.",
                        "",
                        "&6▶ Klicke zum Umschalten"
                ))
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent e) {
                // Negates the value captured at build time, which is the state the lore displays;
                // the same pattern is used by the other toggles below.
                cfg.setEnableInstantPickup(!instant);
                cfg.saveChanges();
                playClick();
                refresh();
            }
        });

        // 3. Auto Equip Armor
        boolean equip = cfg.isAutoEquipArmor();
        set(14, new ItemBuilder(Material.DIAMOND_CHESTPLATE)
                .name("&eRüstung auto-ausrüsten")
                .lore(Arrays.asList(
                        "&7Status: " + (equip ? "&aAktiviert" : "&cDeaktiviert"),
                        "&7Zieht Rüstungsteile bei freiem Slot",
                        "&7beim Einsammeln direkt automatisch an.",
                        "",
                        "&6▶ Klicke zum Umschalten"
                ))
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent e) {
                cfg.setAutoEquipArmor(!equip);
                cfg.saveChanges();
                playClick();
                refresh();
            }
        });

        // 4. Drop Items When Expired
        boolean drop = cfg.isDropItems();
        set(16, new ItemBuilder(Material.DISPENSER)
                .name("&eItems bei Ablauf droppen")
                .lore(Arrays.asList(
                        "&7Status: " + (drop ? "&aItems droppen" : "&cItems entfernen"),
                        "&7Wenn das Grab abläuft, fallen Items",
                        "&7auf den Boden (werden trotzdem archiviert).",
                        "",
                        "&6▶ Klicke zum Umschalten"
                ))
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent e) {
                cfg.setDropItems(!drop);
                cfg.saveChanges();
                playClick();
                refresh();
            }
        });

        // 5. Interact Only Own
        boolean ownOnly = cfg.isInteractOnlyOwn();
        // The icon material is resolved by name through XGraveVersion, with IRON_CHESTPLATE given
        // both as an alternative name and as a constant.
        Material shieldMat = XGraveVersion.safeMaterial("SHIELD", "IRON_CHESTPLATE", Material.IRON_CHESTPLATE);
        set(20, new ItemBuilder(shieldMat)
                .name("&eNur eigenes Grab öffnen")
                .lore(Arrays.asList(
                        "&7Status: " + (ownOnly ? "&aNur Besitzer" : "&bJeder Spieler"),
                        "&7Verhindert, dass fremde Spieler das",
                        "&7Grab vor Ablauf looten können.",
                        "",
                        "&6▶ Klicke zum Umschalten"
                ))
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent e) {
                cfg.setInteractOnlyOwn(!ownOnly);
                cfg.saveChanges();
                playClick();
                refresh();
            }
        });

        // 6. Auto-Rotation
        boolean rot = cfg.isAutoRotationEnabled();
        set(22, new ItemBuilder(Material.COMPASS)
                .name("&eKopfdrehung (Auto-Rotation)")
                .lore(Arrays.asList(
                        "&7Status: " + (rot ? "&aAktiviert" : "&cDeaktiviert"),
                        "&7Lässt den Totenkopf kontinuierlich",
                        "&7in der Welt rotieren.",
                        "",
                        "&6▶ Klicke zum Umschalten"
                ))
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent e) {
                cfg.setAutoRotationEnabled(!rot);
                cfg.saveChanges();
                playClick();
                refresh();
            }
        });

        // 7. Despawn when empty
        boolean emptyDespawn = cfg.isDespawnWhenEmpty();
        // Same name-based lookup as the shield icon, falling back toward REDSTONE_BLOCK.
        Material barrierMat = XGraveVersion.safeMaterial("BARRIER", "REDSTONE_BLOCK", Material.REDSTONE_BLOCK);
        set(24, new ItemBuilder(barrierMat)
                .name("&eDespawn bei leerem Grab")
                .lore(Arrays.asList(
                        "&7Status: " + (emptyDespawn ? "&aAktiviert" : "&cDeaktiviert"),
                        "&7Löscht das Grab sofort, sobald alle",
                        "&7Items herausgenommen wurden.",
                        "",
                        "&6▶ Klicke zum Umschalten"
                ))
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent e) {
                cfg.setDespawnWhenEmpty(!emptyDespawn);
                cfg.saveChanges();
                playClick();
                refresh();
            }
        });

        // Back
        set(30, new ItemBuilder(Material.ARROW)
                .name("&cZurück zum Menü")
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent e) {
                // Returns to the menu this one was opened from; without a parent, the inventory is
                // simply closed.
                if (parent != null) parent.open();
                else player.closeInventory();
            }
        });

        // Save indicator
        set(32, new ItemBuilder(Material.EMERALD)
                .name("&aEinstellungen gespeichert")
                .lore(Arrays.asList(
                        "&7Alle Änderungen wurden bereits",
                        "&7in der config.yml gesichert."
                ))
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent e) {
                // Every setting is already saved on click, so this button re-saves and confirms
                // with a level-up sound and a prefixed chat message.
                cfg.saveChanges();
                XGraveVersion.playSound(player, "ENTITY_PLAYER_LEVELUP", "LEVEL_UP", 1f, 1.2f);
                player.sendMessage(GravesConfig.parseColor(cfg.getPrefixRaw() + "&#33FF33Alle Gräber-Einstellungen erfolgreich gespeichert!"));
            }
        });
    }

    private void playClick() {
        // Sound is given under two names, and XGraveVersion picks between them.
        XGraveVersion.playSound(player, "UI_BUTTON_CLICK", "CLICK", 0.7f, 1.2f);
    }

    @Override
    protected void buildFrame() {
        // Both arguments are passed to XGraveVersion as they are; the resulting pane is renamed
        // below.
        ItemStack frame = XGraveVersion.createPane(7, "GRAY_STAINED_GLASS_PANE");
        // A single-space name hides the default item name when the pane is hovered.
        ItemStack pane = new ItemBuilder(frame).name(" ").build();
        // Slots 0 to 8 are the top row and 27 to 35 the bottom row of the 36-slot inventory.
        for (int i = 0; i < 9; i++) set(i, pane);
        for (int i = 27; i < 36; i++) set(i, pane);
        // Rows 1 and 2 get only their first and last columns: 9 and 17, then 18 and 26, leaving
        // the inner slots free for buttons.
        for (int row = 1; row < 3; row++) {
            set(row * 9, pane);
            set(row * 9 + 8, pane);
        }
    }
}
