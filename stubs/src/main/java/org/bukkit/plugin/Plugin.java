// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    File getDataFolder();

    Logger getLogger();

    InputStream getResource(String name);

    PluginDescriptionFile getDescription();

    Server getServer();

    String getName();
}
