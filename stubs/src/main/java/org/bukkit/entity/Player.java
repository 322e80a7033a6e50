// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import standin.StandInServer;

/**
 * An online player. Messages and sounds are printed as "[name] ..." with colour codes removed;
 * messages() keeps the messages for tests.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final Set<String> granted = new HashSet<>();
    private final Set<String> denied = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private boolean op;
    private boolean sneaking;
    private int level;
    private float exp;
    private int totalExp;
    private EntityDamageEvent lastDamage;

    public Player(String name, UUID id, Location at, boolean op) {
        super(name, id);
        this.op = op;
        teleport(at);
    }

    /** Players stay online. */
    @Override
    public boolean isValid() {
        // A dead player stays valid here; Bukkit reports false.
        return true;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public boolean hasPlayedBefore() {
        // True even on a first join, unlike Bukkit.
        return true;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /** Stand-in: grants a permission node; "-node" takes it away. */
    public void grant(String node) {
        if (node.startsWith("-")) {
            denied.add(node.substring(1).toLowerCase());
        } else {
            denied.remove(node.toLowerCase());
            granted.add(node.toLowerCase());
        }
    }

    /**
     * Granted nodes are true and taken ones false; others take their plugin.yml default,
     * undeclared ones need op.
     */
    @Override
    public boolean hasPermission(String node) {
        String n = node.toLowerCase();
        return !denied.contains(n) && (granted.contains(n) || Bukkit.getPluginManager().permitted(node, op));
    }

    @Override
    public void sendMessage(String message) {
        String plain = StandInServer.plain(message);
        messages.add(plain);
        System.out.println("[" + getName() + "] " + plain);
    }

    /** Stand-in: the messages received, colour codes removed. */
    public List<String> messages() {
        return messages;
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        System.out.println("[" + getName() + "] sound " + sound.name());
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public EntityDamageEvent getLastDamageCause() {
        return lastDamage;
    }

    public void setLastDamageCause(EntityDamageEvent event) {
        lastDamage = event;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Progress towards the next level, 0 to 1. */
    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public int getTotalExperience() {
        return totalExp;
    }

    public void setTotalExperience(int total) {
        totalExp = total;
    }

    /** Points the current level needs: 2L+7 up to level 15, 5L-38 up to 30, 9L-158 above. */
    public int getExpToLevel() {
        return level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158;
    }

    /** Adds experience points, levelling up as often as they reach. */
    public void giveExp(int amount) {
        // Zero or negative amounts do nothing here; Bukkit takes points away.
        if (amount <= 0) {
            return;
        }
        totalExp += amount;
        int points = Math.round(exp * getExpToLevel()) + amount;
        while (points >= getExpToLevel()) {
            points -= getExpToLevel();
            level++;
        }
        exp = (float) points / getExpToLevel();
    }
}
