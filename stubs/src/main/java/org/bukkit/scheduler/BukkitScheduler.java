// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;

/** Tasks counted in ticks; the server calls tick() for each tick. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    /** On the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, -1);
    }

    /** After delay ticks (at least one), then every period ticks; a period below 1 runs once. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, now + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** Stand-in: one tick; runs the tasks due, in the order they were scheduled. */
    public void tick() {
        now++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.due > now) {
                continue;
            }
            // A period of 0 runs once here; Bukkit turns it into 1, running every tick.
            if (t.period < 1) {
                tasks.remove(t);
            } else {
                t.due = now + t.period;
            }
            try {
                t.task.run();
            } catch (Throwable e) {
                t.plugin.getLogger().log(Level.WARNING, "A task of " + t.plugin.getName() + " threw", e);
            }
        }
    }
}
