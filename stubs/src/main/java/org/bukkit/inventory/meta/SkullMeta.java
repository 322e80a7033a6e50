// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.inventory.meta;

import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

/** A head's owner, kept as name and id, and its profile. */
public class SkullMeta extends ItemMeta {
    private static final long serialVersionUID = 1L;
    private String ownerName;
    private UUID ownerId;
    private PlayerProfile profile;

    public boolean setOwningPlayer(OfflinePlayer owner) {
        ownerName = owner == null ? null : owner.getName();
        ownerId = owner == null ? null : owner.getUniqueId();
        return true;
    }

    public void setOwnerProfile(PlayerProfile p) {
        profile = p == null ? null : p.clone();
    }

    @Override
    public SkullMeta clone() {
        SkullMeta m = (SkullMeta) super.clone();
        m.profile = profile == null ? null : profile.clone();
        return m;
    }

    @Override
    public String toString() {
        String owner = ownerId == null ? "" : " owner=" + (ownerName != null ? ownerName : ownerId);
        return (super.toString() + owner + (profile == null ? "" : " profile=" + profile)).trim();
    }
}
