// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** YAML through SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {
    /** The file's configuration; empty when it is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (file.exists()) {
            try {
                c.load(file);
            } catch (Exception e) {
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return c;
    }

    @Override
    public void loadFromString(String text) {
        clear();
        Object root = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        // A root that is not a map is ignored, leaving the configuration empty, whereas Bukkit
        // throws InvalidConfigurationException.
        if (root instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) root).entrySet()) {
                set(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    @Override
    public String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        o.setAllowUnicode(true);
        Map<String, Object> map = toMap();
        return map.isEmpty() ? "" : new Yaml(o).dump(map);
    }
}
