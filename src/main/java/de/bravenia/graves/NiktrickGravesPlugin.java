/*
 * Starts the graves plugin: it loads the config, builds the active and archive storages, hands
 * both to the grave manager, and restores saved graves before anything can use them. It then
 * registers the death and interact listeners and the graves command, starts a once-per-second
 * tick, and optionally starts a periodic save. On shutdown all graves are saved through the same
 * manager. The static getInstance gives other code the plugin once onEnable has run.
 */
package de.bravenia.graves;

import de.bravenia.graves.commands.GravesCommand;
import de.bravenia.graves.config.GravesConfig;
import de.bravenia.graves.listeners.GraveDeathListener;
import de.bravenia.graves.listeners.GraveInteractListener;
import de.bravenia.graves.manager.GraveManager;
import de.bravenia.graves.storage.GraveArchiveStorage;
import de.bravenia.graves.storage.GraveStorage;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class NiktrickGravesPlugin extends JavaPlugin {
    /**
     * Assigned at the start of onEnable and never cleared, so it stays null until the plugin has
     * been enabled once.
     */
    private static NiktrickGravesPlugin instance;

    private GravesConfig gravesConfig;
    private GraveStorage storage;
    private GraveArchiveStorage archiveStorage;
    private GraveManager graveManager;

    public static NiktrickGravesPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set before anything else so that code run later in onEnable can already reach the plugin
        // through getInstance.
        instance = this;

        // Save default config
        saveDefaultConfig();

        // Initialize configurations & storages
        this.gravesConfig = new GravesConfig(this, getDataFolder());
        // The config must be loaded before the manager is built, because the manager and the
        // command read their settings from this object.
        this.gravesConfig.load();

        this.storage = new GraveStorage(getDataFolder(), getLogger());

        this.archiveStorage = new GraveArchiveStorage(getDataFolder(), getLogger());

        this.graveManager = new GraveManager(this, gravesConfig, storage, archiveStorage, getLogger());
        // Saved graves are restored here, before the listeners are registered and before the tick
        // task is scheduled.
        this.graveManager.loadAll();

        // Register events
        getServer().getPluginManager().registerEvents(new GraveDeathListener(graveManager), this);
        getServer().getPluginManager().registerEvents(new GraveInteractListener(graveManager), this);

        // Register commands
        GravesCommand cmd = new GravesCommand(this, graveManager);
        PluginCommand command = getCommand("graves");
        // getCommand returns null when "graves" is not declared in the plugin descriptor; the
        // command is then left without an executor, and no error is logged.
        if (command != null) {
            command.setExecutor(cmd);
            command.setTabCompleter(cmd);
        }

        // Schedule ticking task (runs every 20 ticks for 1-second precision)
        Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
            @Override
            public void run() {
                // Any Throwable from a tick is caught and reduced to a one-line warning with only
                // its message, so no stack trace reaches the log.
                try {
                    graveManager.tick();
                } catch (Throwable t) {
                    getLogger().warning("[niktrick-graves] Fehler im Grave-Tick: " + t.getMessage());
                }
            }
        }, 20L, 20L);

        // Schedule auto-save task if enabled
        if (gravesConfig.isSaveGravesEnabled() && gravesConfig.getAutoSaveSeconds() > 0) {
            // Converts seconds to server ticks at 20 ticks per second, multiplying as a long; for
            // example 300 seconds gives 6000 ticks, used both as the first delay and as the
            // period.
            long saveTicks = gravesConfig.getAutoSaveSeconds() * 20L;
            Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
                @Override
                public void run() {
                    try {
                        graveManager.saveAll();
                    } catch (Throwable t) {
                        getLogger().warning("[niktrick-graves] Fehler beim Auto-Save: " + t.getMessage());
                    }
                }
            }, saveTicks, saveTicks);
        }

        getLogger().info("niktrick-graves v" + getDescription().getVersion() + " successfully enabled (Cross-version 1.8 - 1.21.4+)!");
    }

    @Override
    public void onDisable() {
        // The manager is null if onEnable stopped before it was created, and this check keeps
        // shutdown from failing in that case.
        if (graveManager != null) {
            graveManager.saveAll();
        }
        getLogger().info("niktrick-graves disabled.");
    }

    public GravesConfig getGravesConfig() {
        return gravesConfig;
    }

    public GraveManager getGraveManager() {
        return graveManager;
    }

    public GraveStorage getStorage() {
        return storage;
    }

    public GraveArchiveStorage getArchiveStorage() {
        return archiveStorage;
    }
}
