// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.command;

public class Command {
}
