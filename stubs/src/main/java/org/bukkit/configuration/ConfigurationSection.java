// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Keys to values, nested sections for dotted paths ("a.b" is key b of section a). */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object sub = values.get(path.substring(0, dot));
        return sub instanceof ConfigurationSection ? ((ConfigurationSection) sub).get(path.substring(dot + 1)) : null;
    }

    /** Sets a value, making the sections on the way; null removes it; a Map becomes a section. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object sub = values.get(head);
            if (!(sub instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                sub = new ConfigurationSection();
                values.put(head, sub);
            }
            ((ConfigurationSection) sub).set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else if (value instanceof Map) {
            ConfigurationSection s = new ConfigurationSection();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                s.set(String.valueOf(e.getKey()), e.getValue());
            }
            values.put(path, s);
        } else {
            values.put(path, value);
        }
    }

    /** The keys of this section (deep is not supported). */
    public Set<String> getKeys(boolean deep) {
        if (deep) {
            // Bukkit would list the full dotted paths of nested keys here.
            throw new UnsupportedOperationException("deep keys");
        }
        return new LinkedHashSet<>(values.keySet());
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object o = get(path);
        return o instanceof ConfigurationSection ? (ConfigurationSection) o : null;
    }

    /** The value as text, unless it is absent, a section or a list. */
    public String getString(String path, String def) {
        Object o = get(path);
        return o == null || o instanceof ConfigurationSection || o instanceof List ? def : o.toString();
    }

    public int getInt(String path, int def) {
        Object o = get(path);
        return o instanceof Number ? ((Number) o).intValue() : def;
    }

    public double getDouble(String path, double def) {
        Object o = get(path);
        return o instanceof Number ? ((Number) o).doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        Object o = get(path);
        return o instanceof Boolean ? (Boolean) o : def;
    }

    /** The list's entries as text; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        Object o = get(path);
        if (o instanceof List) {
            for (Object e : (List<?>) o) {
                if (e != null) {
                    // Any entry becomes text here; Bukkit keeps only strings and primitive
                    // wrappers.
                    out.add(e.toString());
                }
            }
        }
        return out;
    }

    /** Stand-in: the values as nested maps, for saving. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            map.put(e.getKey(), v instanceof ConfigurationSection ? ((ConfigurationSection) v).toMap() : v);
        }
        return map;
    }

    /** Stand-in: empties the section. */
    public void clear() {
        values.clear();
    }
}
