// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Calls the registered @EventHandler methods in priority order and knows the permission
 * defaults declared in plugin.yml.
 */
public class PluginManager {
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, String> defaults = new HashMap<>();

    private static final class Handler {
        final Listener listener;
        final Method method;
        final EventHandler info;
        final Plugin plugin;

        Handler(Listener listener, Method method, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.info = method.getAnnotation(EventHandler.class);
            this.plugin = plugin;
        }
    }

    /** Registers the listener's public methods annotated @EventHandler that take one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods count here; Bukkit also registers the class's own non-public handler
        // methods.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                m.setAccessible(true);
                handlers.add(new Handler(listener, m, plugin));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.info.priority()));
    }

    /** Runs the handlers for the event's type; a handler that throws is logged. */
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            boolean cancelled = event instanceof Cancellable && ((Cancellable) event).isCancelled();
            if (!h.method.getParameterTypes()[0].isInstance(event) || cancelled && h.info.ignoreCancelled()) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
                String what = event.getClass().getSimpleName();
                h.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + what + " to " + h.plugin.getName(), t);
            }
        }
    }

    /** Stand-in: declares a permission with its default (true, false, op, not op). */
    public void addPermission(String node, String def) {
        defaults.put(node.toLowerCase(Locale.ROOT), def.toLowerCase(Locale.ROOT).replaceAll("[ _]", ""));
    }

    /** Stand-in: a node's default for a player; an undeclared node is true for ops only. */
    public boolean permitted(String node, boolean op) {
        String d = defaults.get(node.toLowerCase(Locale.ROOT));
        return d == null || d.equals("op") ? op : d.equals("notop") ? !op : d.equals("true");
    }
}
