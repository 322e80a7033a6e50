// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
