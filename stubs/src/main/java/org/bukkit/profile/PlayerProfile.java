// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.profile;

import java.io.Serializable;
import java.util.UUID;

/** A name and skin for a head. */
public class PlayerProfile implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID id, String name) {
        // The id is dropped; Bukkit's profile keeps it and returns it from getUniqueId.
        this.name = name;
    }

    public PlayerTextures getTextures() {
        return textures;
    }

    @Override
    public PlayerProfile clone() {
        try {
            PlayerProfile p = (PlayerProfile) super.clone();
            p.textures = new PlayerTextures();
            p.textures.setSkin(textures.getSkin());
            return p;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return name + (textures.getSkin() == null ? "" : " skin=" + textures.getSkin());
    }
}
