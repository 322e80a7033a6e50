// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit;

/** Item and block types with their solidity and stack size; no legacy names. */
public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE(true), DIRT(true), GRASS_BLOCK(true), COBBLESTONE(true), OAK_LOG(true),
    OAK_PLANKS(true), GLASS(true), CHEST(true), ENDER_CHEST(true), HOPPER(true), DISPENSER(true), REDSTONE,
    REDSTONE_BLOCK(true), REPEATER, BARRIER(true), ARROW, COMPASS, CLOCK, EMERALD, DIAMOND, IRON_INGOT, GOLD_INGOT,
    BREAD, APPLE, TORCH, ENDER_PEARL(16), MINECART(1), CHEST_MINECART(1), PLAYER_HEAD, GRAY_STAINED_GLASS_PANE,
    SHIELD(1), ELYTRA(1), DIAMOND_SWORD(1), IRON_SWORD(1), DIAMOND_PICKAXE(1), BOW(1),
    LEATHER_HELMET(1), LEATHER_CHESTPLATE(1), LEATHER_LEGGINGS(1), LEATHER_BOOTS(1),
    CHAINMAIL_HELMET(1), CHAINMAIL_CHESTPLATE(1), CHAINMAIL_LEGGINGS(1), CHAINMAIL_BOOTS(1),
    IRON_HELMET(1), IRON_CHESTPLATE(1), IRON_LEGGINGS(1), IRON_BOOTS(1),
    GOLDEN_HELMET(1), GOLDEN_CHESTPLATE(1), GOLDEN_LEGGINGS(1), GOLDEN_BOOTS(1),
    DIAMOND_HELMET(1), DIAMOND_CHESTPLATE(1), DIAMOND_LEGGINGS(1), DIAMOND_BOOTS(1),
    NETHERITE_HELMET(1), NETHERITE_CHESTPLATE(1), NETHERITE_LEGGINGS(1), NETHERITE_BOOTS(1);

    private final boolean solid;
    private final int maxStack;

    Material() {
        this(false, 64);
    }

    Material(boolean solid) {
        this(solid, 64);
    }

    Material(int maxStack) {
        this(false, maxStack);
    }

    Material(boolean solid, int maxStack) {
        this.solid = solid;
        this.maxStack = maxStack;
    }

    public boolean isSolid() {
        return solid;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    /** The constant of exactly that name, else null. */
    public static Material getMaterial(String name) {
        // A Bukkit name missing from this list gives null here, where Bukkit returns its constant.
        try {
            return name == null ? null : valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
