/*
 * Handles player deaths by turning the dropped inventory and experience into a grave. It runs only
 * outside disabled worlds, for players with either of two permissions, and for non-blacklisted
 * damage causes. A location is chosen by clamping and scanning downward from the death block.
 * Items are gathered in the configured order and then from the remaining slots, after which drops
 * and inventory are cleared. A percentage of total experience is stored as XP. Both are handed to
 * GraveManager.createGrave, followed by an optional chat message with the grave coordinates.
 */
package de.bravenia.graves.listeners;

import de.bravenia.graves.config.GravesConfig;
import de.bravenia.graves.manager.GraveManager;
import de.bravenia.graves.util.XGraveVersion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class GraveDeathListener implements Listener {

    private final GraveManager graveManager;
    private final GravesConfig config;

    public GraveDeathListener(GraveManager graveManager) {
        this.graveManager = graveManager;
        this.config = graveManager.getConfig();
    }

    /**
     * HIGHEST priority runs after lower-priority handlers, so keepInventory, keepLevel and the
     * drop list already include their changes.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        World world = player.getWorld();

        // 1. Check world disabled
        if (config.getDisabledWorlds().contains(world.getName())) {
            return;
        }

        // 2. Check player permission
        if (!player.hasPermission("axgraves.allowgraves") && !player.hasPermission("niktrick.graves.use")) {
            return;
        }

        // 3. Check blacklisted causes
        if (player.getLastDamageCause() != null) {
            // The last damage cause can be null; the enum name is matched exactly against the
            // blacklist strings.
            String cause = player.getLastDamageCause().getCause().name();
            if (config.getBlacklistedDeathCauses().contains(cause)) {
                return; // Cause blocked from producing graves
            }
        }

        // Find a safe location for the grave
        Location loc = findSafeLocation(player);

        // Collect items
        List<ItemStack> graveItems = new ArrayList<>();
        boolean storeItems = config.isStoreItems();
        boolean keepInventory = event.getKeepInventory();
        // With keepInventory set, items are taken only if the override is on; e.g. keepInventory
        // true with the override off leaves the inventory untouched.
        boolean shouldCollectItems = storeItems && (!keepInventory || config.isOverrideKeepInventory());

        if (shouldCollectItems) {
            PlayerInventory inv = player.getInventory();
            List<String> order = config.getGraveItemOrder();
            ItemStack[] contents = inv.getContents();

            // Marks slots already copied so that a repeated order entry, or the final sweep over
            // all slots, never adds the same stack twice.
            boolean[] consumed = new boolean[contents.length];

            // Gather ARMOR, HAND and OFFHAND in the configured order
            for (String part : order) {
                if ("ARMOR".equalsIgnoreCase(part)) {
                    // In PlayerInventory contents, indices 36 to 39 hold armor; the bounds check
                    // covers shorter content arrays.
                    for (int s = 36; s <= 39 && s < contents.length; s++) {
                        if (!consumed[s] && isValidItem(contents[s])) {
                            graveItems.add(contents[s].clone());
                            consumed[s] = true;
                        }
                    }
                } else if ("HAND".equalsIgnoreCase(part)) {
                    // The held slot is a hotbar index, which is also its index in the contents
                    // array.
                    int handSlot = inv.getHeldItemSlot();
                    if (handSlot >= 0 && handSlot < contents.length && !consumed[handSlot] && isValidItem(contents[handSlot])) {
                        graveItems.add(contents[handSlot].clone());
                        consumed[handSlot] = true;
                    }
                } else if ("OFFHAND".equalsIgnoreCase(part)) {
                    int offSlot = 40; // Standard off-hand slot in PlayerInventory
                    if (offSlot < contents.length && !consumed[offSlot] && isValidItem(contents[offSlot])) {
                        graveItems.add(contents[offSlot].clone());
                        consumed[offSlot] = true;
                    }
                }
            }

            // Gather remaining inventory slots
            for (int s = 0; s < contents.length; s++) {
                if (!consumed[s] && isValidItem(contents[s])) {
                    graveItems.add(contents[s].clone());
                    consumed[s] = true;
                }
            }

            // Sanity fallback: if items were empty but there are drops, capture them
            if (graveItems.isEmpty()) {
                for (ItemStack drop : event.getDrops()) {
                    if (isValidItem(drop)) {
                        graveItems.add(drop.clone());
                    }
                }
            }

            // Remove skull items named "Shulker Head"
            graveItems.removeIf(stack -> stack.getType() == XGraveVersion.SKULL_MAT && 
                    stack.hasItemMeta() && stack.getItemMeta().hasDisplayName() && 
                    stack.getItemMeta().getDisplayName().contains("Shulker Head"));

            // Clear drops & inventory
            event.getDrops().clear();
            inv.clear();
        }

        // Calculate stored XP
        int storedXP = 0;
        boolean storeXP = config.isStoreXP();
        boolean keepLevel = event.getKeepLevel();
        boolean shouldCollectXP = storeXP && (!keepLevel || config.isOverrideKeepLevel());

        if (shouldCollectXP) {
            // Collect XP percentage of total exp
            int totalExp = calculateTotalExperience(player);
            // E.g. 1000 total experience at a 0.5 percentage stores 500; the result is never
            // negative.
            storedXP = Math.max(0, Math.round(totalExp * config.getXpKeepPercentage()));

            // Clear player XP
            event.setDroppedExp(0);
            // When the server would keep the level, the override zeroes it so the XP is not kept
            // twice.
            if (keepLevel && config.isOverrideKeepLevel()) {
                player.setLevel(0);
                player.setExp(0f);
                player.setTotalExperience(0);
            }
        }

        // Skip the grave if it would be empty and empty graves despawn
        if (graveItems.isEmpty() && storedXP <= 0 && config.isDespawnWhenEmpty()) {
            return;
        }

        // Instantiate the grave
        graveManager.createGrave(player, loc, graveItems, storedXP);

        // Tell the player where the grave is
        if (config.isDeathMessageEnabled()) {
            // Placeholders take the configured world display name and the block coordinates of the
            // grave location.
            String msg = config.getDeathMessage()
                    .replace("%world%", config.getWorldDisplayName(world.getName()))
                    .replace("%x%", String.valueOf(loc.getBlockX()))
                    .replace("%y%", String.valueOf(loc.getBlockY()))
                    .replace("%z%", String.valueOf(loc.getBlockZ()));
            player.sendMessage(GravesConfig.parseColor(msg));
        }
    }

    /**
     * The added set skips any piece equal to one already recorded, and clones are stored so later
     * inventory changes do not affect the list.
     */
    private void addArmorItems(PlayerInventory inv, List<ItemStack> graveItems, Set<ItemStack> added) {
        ItemStack helmet = inv.getHelmet();
        if (isValidItem(helmet) && added.add(helmet)) graveItems.add(helmet.clone());
        ItemStack chest = inv.getChestplate();
        if (isValidItem(chest) && added.add(chest)) graveItems.add(chest.clone());
        ItemStack leg = inv.getLeggings();
        if (isValidItem(leg) && added.add(leg)) graveItems.add(leg.clone());
        ItemStack boot = inv.getBoots();
        if (isValidItem(boot) && added.add(boot)) graveItems.add(boot.clone());
    }

    private boolean isValidItem(ItemStack item) {
        return !XGraveVersion.isAir(item);
    }

    /**
     * True when a non-null entry is similar and has the same amount; stacks that differ only in
     * amount do not match.
     */
    private boolean containsSimilar(List<ItemStack> list, ItemStack item) {
        for (ItemStack other : list) {
            if (other != null && other.isSimilar(item) && other.getAmount() == item.getAmount()) {
                return true;
            }
        }
        return false;
    }

    private Location findSafeLocation(Player player) {
        // Block-aligned copy of the death position, so coordinates are whole numbers.
        Location loc = player.getLocation().getBlock().getLocation();
        World world = loc.getWorld();
        if (world == null) return loc;

        // Make sure the Y-level is not out of bounds (min / max build height)
        int minHeight = XGraveVersion.getMinHeight(world);
        int maxHeight = world.getMaxHeight();

        // Keeps Y between minHeight + 1 and maxHeight - 2; e.g. with a minimum of -64, a death at
        // -70 becomes -63.
        if (loc.getY() < minHeight + 1) {
            loc.setY(minHeight + 1);
        } else if (loc.getY() > maxHeight - 2) {
            loc.setY(maxHeight - 2);
        }

        // Checking blocks down to find safe block for the skull block
        Location checkLoc = loc.clone();
        // Scans at most 15 blocks down for a non-solid block resting on a solid one; if none is
        // found, loc keeps the clamped Y.
        for (int i = 0; i < 15; i++) {
            Block block = checkLoc.getBlock();
            Block below = block.getRelative(BlockFace.DOWN);

            // If block is air or non-solid, and below block is solid, that's a safe landing
            if (!block.getType().isSolid() && below.getType().isSolid()) {
                loc.setY(checkLoc.getY());
                break;
            }
            if (checkLoc.getY() <= minHeight + 1) {
                break;
            }
            checkLoc.add(0, -1, 0);
        }

        return loc;
    }

    /**
     * Uses the server's calculateTotalExperiencePoints through reflection when it exists; any
     * failure, including a missing method, falls back to the level formulas.
     */
    public static int calculateTotalExperience(Player player) {
        try {
            // Use calculateTotalExperiencePoints where the server provides it
            Method method = player.getClass().getMethod("calculateTotalExperiencePoints");
            return (int) method.invoke(player);
        } catch (Throwable ignored) {
            // Standard formulas
            int level = player.getLevel();
            // Progress inside the current level is the fraction getExp times the points needed for
            // the next level.
            int exp = Math.round(player.getExpToLevel() * player.getExp());

            int total = 0;
            if (level <= 16) {
                // E.g. level 10 gives 160, level 20 gives 1000 - 810 + 360 = 550, and level 40
                // gives 7200 - 6500 + 2220 = 2920.
                total = (level * level) + (6 * level);
            } else if (level <= 31) {
                total = (int) (2.5 * level * level - 40.5 * level + 360.0);
            } else {
                total = (int) (4.5 * level * level - 162.5 * level + 2220.0);
            }
            return total + exp;
        }
    }
}
