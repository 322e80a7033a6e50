// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Base of a plugin's main class; the server hands it what init takes, then enables it. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private Logger logger;
    private ClassLoader loader;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private boolean enabled;

    /** Stand-in: called by the server before enabling. */
    public void init(Server server, PluginDescriptionFile description, Logger logger, ClassLoader loader,
            File dataFolder, Map<String, PluginCommand> commands) {
        this.server = server;
        this.description = description;
        this.logger = logger;
        this.loader = loader;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Stand-in: enables (onEnable) or disables (onDisable); an exception is logged. */
    public void setEnabled(boolean on) {
        if (enabled == on) {
            return;
        }
        enabled = on;
        try {
            if (on) {
                onEnable();
            } else {
                onDisable();
            }
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error while " + (on ? "enabling " : "disabling ") + getName(), t);
        }
    }

    /** Copies config.yml from the plugin's resources into the data folder if it is not there. */
    public void saveDefaultConfig() {
        File target = new File(dataFolder, "config.yml");
        if (target.exists()) {
            return;
        }
        try (InputStream in = getResource("config.yml")) {
            // A missing config.yml resource is skipped here; Bukkit's saveDefaultConfig throws
            // IllegalArgumentException.
            if (in != null) {
                dataFolder.mkdirs();
                Files.copy(in, target.toPath());
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    @Override
    public InputStream getResource(String name) {
        return loader.getResourceAsStream(name);
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    /** The command declared in plugin.yml under that name, else null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }
}
