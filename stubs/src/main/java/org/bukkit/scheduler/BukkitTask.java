// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final Plugin plugin;
    final Runnable task;
    final long period;
    long due;

    BukkitTask(Plugin plugin, Runnable task, long due, long period) {
        this.plugin = plugin;
        this.task = task;
        this.due = due;
        this.period = period;
    }
}
