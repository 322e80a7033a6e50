// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit;

public enum Sound {
    BLOCK_CHEST_OPEN, ENTITY_PLAYER_LEVELUP, ENTITY_ITEM_BREAK, ENTITY_ENDERMAN_TELEPORT, UI_BUTTON_CLICK
}
