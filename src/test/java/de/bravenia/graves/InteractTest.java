/*
 * Opens graves the two ways a player can, an interact event on one of the grave's stands and the
 * server's use verb, and checks what the grave does when closed. Closing with stacks left keeps
 * the grave; closing after taking everything removes it with all its stands and drops its XP as an
 * orb. The second test flips interact-only-own and instant-pickup-only-own mid-test to check who
 * may open a grave and who may empty it at once.
 */
package de.bravenia.graves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenia.graves.model.Grave;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.junit.jupiter.api.Test;

class InteractTest extends PluginTestBase {

    @Test
    void rightClickOpensTheGraveAndClosingItEmptyRemovesIt() {
        server.join("Alex", false);
        server.xp("Alex", 20);
        Player alex = dies("Alex", "DIRT 5");
        Grave g = grave("Alex");
        // The event targets the second armor stand in the world, and the grave's own GUI must
        // become the player's open top inventory.
        server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(alex, entities(ArmorStand.class).get(1)));
        assertSame(g.getGui(), alex.getOpenTop());
        server.close("Alex");
        assertFalse(g.isRemoved());
        // The use verb with false opens the GUI rather than picking everything up; the second test
        // passes true for the instant pickup.
        server.use("Alex", false);
        assertSame(g.getGui(), alex.getOpenTop());
        // Taking slot 0 moves all 5 dirt to the first slot of Alex's inventory.
        server.click("Alex", 0, ClickType.LEFT);
        assertEquals(5, alex.getInventory().getItem(0).getAmount());
        server.close("Alex");
        // Now empty, closing removes the grave and its stands and releases the 20 stored XP as one
        // orb.
        assertTrue(g.isRemoved());
        assertTrue(entities(ArmorStand.class).isEmpty());
        assertEquals(20, entities(ExperienceOrb.class).get(0).getExperience());
    }

    @Test
    void onlyOwnRulesRefuseOthersAndSneakPicksUpEverything() throws Exception {
        config("interact-only-own", true);
        Player alex = dies("Alex", "DIRT 5");
        Player bob = server.join("Bob", false);
        // Bob is refused with a message and nothing opens: his own inventory stays his open top.
        server.use("Bob", false);
        assertEquals("You can only open your own grave!", last(bob));
        assertSame(bob.getInventory(), bob.getOpenTop());
        server.use("Alex", false);
        assertSame(grave("Alex").getGui(), alex.getOpenTop());
        server.close("Alex");
        config("interact-only-own", false, "instant-pickup-only-own", true);
        // With only instant pickup limited to owners, Bob's use with true opens the GUI instead,
        // while Alex's own takes the 5 dirt and removes the grave.
        server.use("Bob", true);
        assertSame(grave("Alex").getGui(), bob.getOpenTop());
        server.close("Bob");
        server.use("Alex", true);
        assertEquals(5, alex.getInventory().getItem(0).getAmount());
        assertTrue(graves.getAllGraves().isEmpty());
    }
}
