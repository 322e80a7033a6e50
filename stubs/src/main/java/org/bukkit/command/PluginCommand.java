// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command from plugin.yml with its usage line. */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(Plugin plugin, String usage) {
        this.plugin = plugin;
        this.usage = usage;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getUsage() {
        return usage;
    }

    /**
     * Null until set here; Bukkit falls back to the owning plugin.
     */
    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
