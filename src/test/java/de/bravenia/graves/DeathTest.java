/*
 * Kills players with the server's die verb and checks the grave the plugin builds from each death:
 * the order of stacks in its GUI, the stored XP, the stands and hologram lines it spawns, and the
 * cases that make no grave at all. Settings are changed between deaths through config() or edit(),
 * which save the YAML file and run the reload command, so a value set mid-test applies to the next
 * death. Timed behaviour is driven by real sleeps followed by server.tick, so both wall-clock time
 * and ticks have advanced before the checks.
 */
package de.bravenia.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenia.graves.model.Grave;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class DeathTest extends PluginTestBase {

    /**
     * Lists the GUI's stacks as "TYPE amount" in slot order, skipping empty slots, so one list
     * assertion checks both what went into the grave and the order the plugin placed it in.
     */
    private List<String> types(Grave g) {
        List<String> types = new ArrayList<>();
        for (ItemStack is : g.getGui().getContents()) {
            if (is != null) types.add(is.getType() + " " + is.getAmount());
        }
        return types;
    }

    @Test
    void deathPutsArmorHandOffhandThenTheRestAndXpIntoAGrave() throws Exception {
        // Turns on the death message so the last chat line can be checked for the grave position;
        // edit() reloads the plugin after saving.
        edit("messages.yml", "death-message.enabled", true);
        String skin = "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/1\"}}}";
        // The skull setting is the Base64 of a textures JSON; the head is still expected to carry
        // owner=Alex further down.
        config("custom-grave-skull.base64", Base64.getEncoder().encodeToString(skin.getBytes(StandardCharsets.UTF_8)));
        Player alex = server.join("Alex", false);
        // An off-centre spot: the stands are expected at x 10.5 and z 3.5, the centre of block 10,
        // 3, and the message reports y 64, not the 70 Alex stood at.
        server.move("Alex", "world", 10.7, 70, 3.2);
        // Slots follow the player inventory numbering: 0 is the first hotbar slot, 36 boots, 39
        // helmet and 40 offhand, so slot 5 holds the only plain stack.
        server.give("Alex", "COBBLESTONE", 10, 5);
        server.give("Alex", "BREAD", 3, 40);
        server.give("Alex", "DIAMOND_SWORD", 1, 0);
        server.give("Alex", "IRON_BOOTS", 1, 36);
        server.give("Alex", "DIAMOND_HELMET", 1, 39);
        server.xp("Alex", 300);
        server.die("Alex", null);
        Grave g = grave("Alex");
        // Default order is armor (boots before helmet), then the main hand, then the offhand
        // bread, then everything else.
        assertEquals(Arrays.asList("IRON_BOOTS 1", "DIAMOND_HELMET 1", "DIAMOND_SWORD 1", "BREAD 3", "COBBLESTONE 10"), types(g));
        assertEquals(300, g.getStoredXP());
        assertEquals(0, alex.getTotalExperience());
        assertTrue(Arrays.stream(alex.getInventory().getContents()).allMatch(is -> is == null));
        // Neither items nor XP orbs drop to the ground; the grave holds both.
        assertTrue(entities(Item.class).isEmpty() && entities(ExperienceOrb.class).isEmpty());
        assertTrue(entities(ArmorStand.class).stream().anyMatch(s -> s.getHelmet() != null && s.getHelmet().toString().contains("owner=Alex")));
        // Every stand of the grave, head and text lines alike, shares the block-centre x and z.
        assertTrue(entities(ArmorStand.class).stream().allMatch(s -> s.getLocation().getX() == 10.5 && s.getLocation().getZ() == 3.5));
        // The item count sums amounts, not stacks: 10 + 3 + 1 + 1 + 1 = 16. The timer starts at
        // 20m 00s, the 1200 seconds the settings menu test also starts from.
        assertEquals(Arrays.asList("16 Items | 300 XP", "⌛ 20m 00s ⌛", "Alex's Grave"), lines());
        // Coordinates are printed as whole block numbers: 10.7 becomes 10 and 3.2 becomes 3.
        assertEquals("You died at world 10, 64, 3!", last(alex));
        // Reversing the group order puts Bob's offhand bread first, then the sword, then the
        // boots.
        config("grave-item-order", Arrays.asList("OFFHAND", "HAND", "ARMOR"));
        server.join("Bob", false);
        server.give("Bob", "IRON_BOOTS", 1, 36);
        server.give("Bob", "DIAMOND_SWORD", 1, 0);
        server.give("Bob", "BREAD", 1, 40);
        server.die("Bob", null);
        assertEquals(Arrays.asList("BREAD 1", "DIAMOND_SWORD 1", "IRON_BOOTS 1"), types(grave("Bob")));
    }

    @Test
    void xpShareFollowsTheLevelFormula() throws Exception {
        // The grave receives half of each total: 1000 gives 500 and 2000 gives 1000, so the share
        // follows each player's own XP rather than a fixed amount.
        config("xp-keep-percentage", 0.5);
        server.join("Alex", false);
        server.xp("Alex", 1000);
        server.die("Alex", null);
        server.join("Bob", false);
        server.xp("Bob", 2000);
        server.die("Bob", null);
        assertEquals(500, grave("Alex").getStoredXP());
        assertEquals(1000, grave("Bob").getStoredXP());
    }

    @Test
    void noGraveInDisabledWorldForBlacklistedCauseWithoutPermissionOrWhenEmpty() throws Exception {
        // Each call takes key and value in turn; here two lists are set before a single reload.
        config("disabled-worlds", Arrays.asList("world_nether"), "blacklisted-death-causes", Arrays.asList("VOID"));
        server.join("Alex", false);
        server.move("Alex", "world_nether", 0, 64, 0);
        // Alex dies in a disabled world with a stack, so only the world rule can be what stops the
        // grave.
        dies("Alex", "DIRT 1");
        server.join("Bob", false);
        server.give("Bob", "DIRT", 1, -1);
        // Bob's death has the VOID cause, which is blacklisted.
        server.die("Bob", "VOID");
        server.join("Cara", false);
        // Cara's permission is changed before she dies with a stack.
        server.perm("Cara", "-niktrick.graves.use");
        dies("Cara", "DIRT 1");
        // Dave dies with no stacks given, the empty case.
        dies("Dave");
        assertTrue(graves.getAllGraves().isEmpty());
        // A grave spawns four stands, so a single entity in the nether shows none were placed
        // there.
        assertEquals(1, server.world("world_nether").getEntities().size());
    }

    /**
     * Runs at LOW priority on every death and asks the game to keep inventory and level, the case
     * the override-keep-inventory and override-keep-level options act against.
     */
    public static class KeepAll implements Listener {
        @EventHandler(priority = EventPriority.LOW)
        public void onDeath(PlayerDeathEvent e) {
            e.setKeepInventory(true);
            e.setKeepLevel(true);
        }
    }

    @Test
    void keepInventoryAndLevelAreOverriddenOnlyWhenConfigured() throws Exception {
        server.getPluginManager().registerEvents(new KeepAll(), plugin);
        Player alex = server.join("Alex", false);
        server.xp("Alex", 100);
        // Without the overrides the kept inventory wins: no grave, and Alex still holds the 4
        // dirt.
        dies("Alex", "DIRT 4");
        assertTrue(graves.getAllGraves().isEmpty());
        assertEquals(4, alex.getInventory().getItem(0).getAmount());
        config("override-keep-inventory", true, "override-keep-level", true);
        // Alex dies again without new stacks, so the 4 dirt and 100 XP he kept are what the
        // overridden grave must take, leaving slot 0 empty and level 0.
        server.die("Alex", null);
        assertEquals(Arrays.asList("DIRT 4"), types(grave("Alex")));
        assertEquals(100, grave("Alex").getStoredXP());
        assertNull(alex.getInventory().getItem(0));
        assertEquals(0, alex.getLevel());
    }

    @Test
    void graveLimitRemovesTheOldestUnlessBypassedOrRaised() throws Exception {
        // With a limit of 2, Alex's third death must remove his oldest grave.
        config("grave-limit", 2);
        dies("Alex", "DIRT 2");
        // Spaces the deaths out so each grave has a later spawn time, which decides which one is
        // oldest.
        Thread.sleep(5);
        dies("Alex", "STONE 3");
        Thread.sleep(5);
        dies("Alex", "GLASS 4");
        List<String> kept = new ArrayList<>();
        for (Grave g : graves.getGravesByPlayer(server.player("Alex").getUniqueId())) kept.addAll(types(g));
        // getGravesByPlayer lists newest first, and the DIRT grave from the first death is gone.
        assertEquals(Arrays.asList("GLASS 4", "STONE 3"), kept);
        // The removed grave's stacks are dropped in the world and it is archived with the limit
        // reason.
        assertEquals("DIRT x2", entities(Item.class).get(0).getItemStack().toString());
        assertEquals("Grave-Limit erreicht", plugin.getArchiveStorage().getArchiveList().get(0).getReason());
        server.join("Bob", false);
        server.perm("Bob", "sampledev.graves.bypass");
        server.join("Cara", false);
        server.perm("Cara", "sampledev.graves.limit.3");
        // Four deaths each: the bypass permission lets Bob keep all 4, while Cara's limit.3
        // permission raises her cap from 2 to 3.
        for (int i = 0; i < 4; i++) {
            dies("Bob", "DIRT 1");
            dies("Cara", "DIRT 1");
        }
        assertEquals(4, graves.getGravesByPlayer(server.player("Bob").getUniqueId()).size());
        assertEquals(3, graves.getGravesByPlayer(server.player("Cara").getUniqueId()).size());
    }

    @Test
    void graveCountsDownTurnsItsHeadAndExpiresWithDrops() throws Exception {
        config("auto-rotation.enabled", true);
        server.join("Alex", false);
        server.xp("Alex", 30);
        dies("Alex", "DIRT 5");
        // Rotation is on, so the head's yaw is read right after the death as the start point.
        ArmorStand head = entities(ArmorStand.class).stream().filter(s -> s.getHelmet() != null).findFirst().get();
        float yaw = head.getLocation().getYaw();
        // Sleeps past one real second before ticking, so the countdown has dropped from 20m 00s
        // into 19m and the head has had one second to turn.
        Thread.sleep(1100);
        server.tick(20);
        assertTrue(lines().stream().anyMatch(l -> l.matches("⌛ 19m \\d\\ds ⌛")));
        // Expected yaw is the spawn yaw plus 10 degrees, wrapped at 360; a spawn yaw of 355 would
        // expect 5.
        assertEquals((yaw + 10) % 360, head.getLocation().getYaw(), 0.01, "speed 10 a second from the spawn yaw");
        // More than one second has already passed since the grave spawned, so the next ticks
        // expire it.
        config("despawn-time-seconds", 1);
        server.tick(20);
        assertTrue(graves.getAllGraves().isEmpty());
        // Expiry drops the 5 dirt and the 30 XP as entities, removes every text line and archives
        // the grave with the time-limit reason.
        assertEquals("DIRT x5", entities(Item.class).get(0).getItemStack().toString());
        assertEquals(30, entities(ExperienceOrb.class).get(0).getExperience());
        assertTrue(lines().isEmpty());
        assertEquals("Abgelaufen (Zeitlimit erreicht)", plugin.getArchiveStorage().getArchiveList().get(0).getReason());
    }

    @Test
    void expiryWithoutDropItemsDeletesTheItemsButArchivesThem() throws Exception {
        // With drop-items off, expiry leaves no item on the ground, yet the archive still gets the
        // grave.
        config("despawn-time-seconds", 1, "drop-items", false);
        dies("Alex", "DIRT 5");
        Thread.sleep(1100);
        server.tick(20);
        assertTrue(graves.getAllGraves().isEmpty());
        assertTrue(entities(Item.class).isEmpty());
        assertEquals(1, plugin.getArchiveStorage().getArchiveList().size());
    }
}
