/*
 * Resolves version-dependent pieces by name at runtime, such as materials, sounds, skull profiles
 * and armor-stand options. Each lookup falls back to a legacy name or a default, or catches
 * Throwable, so older servers get a plain result instead of an error. colorize runs text through
 * four passes in order: gradient tags, bold tags, &#RRGGBB hex, then &-codes. Each pass leaves
 * section-sign output that the later passes do not match. The class keeps no mutable state.
 */
package de.bravenia.graves.util;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.profile.PlayerProfile;

/**
 * Cross-version helpers: colour codes, materials and sounds looked up by name, skulls and
 * hologram stands, so the rest of the plugin never names a type that an older server lacks.
 */
public final class XGraveVersion {
    /**
     * Evaluated once at class load. HAS_PDC decides whether hologram stands get their grave-id
     * tag.
     */
    public static final boolean HAS_PDC = classExists("org.bukkit.persistence.PersistentDataContainer");
    public static final Material SKULL_MAT = safeMaterial("PLAYER_HEAD", "SKULL_ITEM", Material.STONE);
    public static final Material CLOCK_MAT = safeMaterial("CLOCK", "WATCH", Material.COMPASS);

    private static final char SECTION = '\u00a7';
    /**
     * The lazy (.*?) matches each gradient in a string separately, and since . skips newlines, a
     * gradient cannot span lines.
     */
    private static final Pattern GRADIENT = Pattern.compile("<gradient:#([0-9A-Fa-f]{6}):#([0-9A-Fa-f]{6})>(.*?)</gradient>");
    private static final Pattern HEX = Pattern.compile("&#([0-9A-Fa-f]{6})");
    /**
     * Finds the skin URL inside the decoded texture JSON.
     */
    private static final Pattern SKIN_URL = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"");

    private XGraveVersion() {
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Turns gradient and bold tags, &#RRGGBB hex colours and &-codes into section codes.
     */
    public static String colorize(String text) {
        if (text == null) return "";
        Matcher g = GRADIENT.matcher(text);
        StringBuffer sb = new StringBuffer();
        // Gradients go first, because their inner <b> tags must still be present when the text is
        // coloured per character; the bold replacement below would otherwise turn them into codes.
        while (g.find()) {
            g.appendReplacement(sb, Matcher.quoteReplacement(gradient(g.group(3), Integer.parseInt(g.group(1), 16), Integer.parseInt(g.group(2), 16))));
        }
        g.appendTail(sb);
        // Bold tags outside a gradient become &l and &r and are converted in the final pass.
        Matcher h = HEX.matcher(sb.toString().replace("<b>", "&l").replace("</b>", "&r"));
        sb = new StringBuffer();
        while (h.find()) {
            h.appendReplacement(sb, Matcher.quoteReplacement(hex(Integer.parseInt(h.group(1), 16))));
        }
        h.appendTail(sb);
        char[] chars = sb.toString().toCharArray();
        // The loop stops one character early, so a trailing lone & stays. Code letters are
        // lowercased, so "&A" becomes "§a".
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(chars[i + 1]) >= 0) {
                chars[i] = SECTION;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    // Every visible character gets its own colour between the two ends; bold survives each colour.
    private static String gradient(String inner, int from, int to) {
        // Bold tags are not counted, so they do not shift the colour steps.
        int visible = inner.replace("<b>", "").replace("</b>", "").length();
        StringBuilder out = new StringBuilder();
        boolean bold = false;
        int index = 0;
        for (int i = 0; i < inner.length(); i++) {
            if (inner.startsWith("<b>", i)) {
                bold = true;
                // Together with the loop's own i++, this skips all three characters of "<b>"; the
                // next branch skips the four of "</b>" the same way.
                i += 2;
                continue;
            }
            if (inner.startsWith("</b>", i)) {
                bold = false;
                i += 3;
                continue;
            }
            // Example: "abc" from FF0000 to 0000FF gives t 0, 0.5 and 1. Red goes 255, 128 (127.5
            // rounded), 0 and blue goes 0, 128, 255, so the middle letter gets 800080. A single
            // visible character gets the start colour.
            double t = visible > 1 ? (double) index++ / (visible - 1) : 0;
            int rgb = 0;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int a = (from >> shift) & 0xFF;
                int b = (to >> shift) & 0xFF;
                rgb |= ((int) Math.round(a + (b - a) * t)) << shift;
            }
            out.append(hex(rgb));
            // A colour code resets formatting, so bold has to be set again after every colour.
            if (bold) out.append(SECTION).append('l');
            out.append(inner.charAt(i));
        }
        return out.toString();
    }

    private static String hex(int rgb) {
        // Example: 800080 becomes §x§8§0§0§0§8§0; %06x pads the value to six lowercase digits.
        StringBuilder b = new StringBuilder().append(SECTION).append('x');
        for (char c : String.format("%06x", rgb).toCharArray()) {
            b.append(SECTION).append(c);
        }
        return b.toString();
    }

    public static boolean isAir(ItemStack item) {
        // The AIR suffix covers AIR, CAVE_AIR and VOID_AIR, and stacks with zero or negative
        // amounts also count as empty.
        return item == null || item.getType() == null || item.getType().name().endsWith("AIR") || item.getAmount() <= 0;
    }

    public static Material safeMaterial(String modern, String legacy, Material fallback) {
        Material m = Material.getMaterial(modern);
        if (m == null) m = Material.getMaterial(legacy);
        return m != null ? m : fallback;
    }

    /**
     * The modern coloured pane where it exists, else the legacy stained pane with its data value.
     */
    public static ItemStack createPane(int legacyData, String modernName) {
        Material modern = Material.getMaterial(modernName);
        if (modern != null) return new ItemStack(modern);
        // On legacy servers the data value is passed as durability, which picks the pane colour.
        return new ItemStack(safeMaterial("STAINED_GLASS_PANE", "THIN_GLASS", Material.GLASS), 1, (short) legacyData);
    }

    /**
     * A head with the given Base64 skin texture, or else the owner's own skin.
     */
    public static ItemStack createPlayerSkull(String name, UUID uuid, String base64Texture) {
        ItemStack skull = new ItemStack(SKULL_MAT, 1);
        ItemMeta raw = skull.getItemMeta();
        if (!(raw instanceof SkullMeta)) return skull;
        SkullMeta meta = (SkullMeta) raw;
        try {
            // A null texture is matched as "", so it takes the owner-skin branch. Invalid Base64
            // throws and the skull is returned without a profile.
            Matcher url = SKIN_URL.matcher(base64Texture == null ? "" : new String(Base64.getDecoder().decode(base64Texture), StandardCharsets.UTF_8));
            if (url.find()) {
                // Without an owner UUID, the profile is given a random one.
                PlayerProfile profile = Bukkit.createPlayerProfile(uuid != null ? uuid : UUID.randomUUID(), name);
                profile.getTextures().setSkin(new URL(url.group(1)));
                meta.setOwnerProfile(profile);
            } else if (uuid != null) {
                meta.setOwningPlayer(Bukkit.getOfflinePlayer(uuid));
            }
        } catch (Throwable ignored) {
        }
        skull.setItemMeta(meta);
        return skull;
    }

    /**
     * An invisible marker stand that only shows its name. It is not persistent: after a chunk
     * reload the grave spawns its lines anew.
     */
    public static ArmorStand spawnHologramStand(Location location, String text, NamespacedKey key, String graveId) {
        World world = location.getWorld();
        // Returns null when the location has no world, so callers must handle a null stand.
        if (world == null) return null;
        ArmorStand stand = world.spawn(location, ArmorStand.class);
        stand.setVisible(false);
        stand.setGravity(false);
        // If setMarker or setPersistent is missing, the stand keeps the defaults for those.
        try {
            stand.setMarker(true);
            stand.setPersistent(false);
        } catch (Throwable ignored) {
        }
        stand.setCustomName(text);
        stand.setCustomNameVisible(true);
        // The tag links the stand to its grave id and is skipped when the server has no PDC or no
        // key is given.
        if (HAS_PDC && key != null) {
            stand.getPersistentDataContainer().set(key, PersistentDataType.STRING, graveId);
        }
        return stand;
    }

    public static void playSound(Player player, String modern, String legacy, float volume, float pitch) {
        for (String name : new String[]{modern, legacy}) {
            try {
                // Sound.valueOf throws for an unknown name, so the legacy name is tried next; if
                // both fail, no sound plays.
                player.playSound(player.getLocation(), Sound.valueOf(name), volume, pitch);
                return;
            } catch (Throwable ignored) {
            }
        }
    }

    public static int getMinHeight(World world) {
        try {
            // Servers without getMinHeight get 0.
            return world.getMinHeight();
        } catch (Throwable t) {
            return 0;
        }
    }
}
