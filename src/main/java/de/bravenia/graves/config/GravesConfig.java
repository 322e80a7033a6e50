/*
 * Loads the plugin's config.yml and messages.yml, copying bundled defaults when either file is
 * absent, and caches each setting and message text in fields that the rest of the plugin reads
 * through getters. load() must run before the getters are useful; until then most fields are null,
 * zero or false. The language setting decides which built-in German or English fallback text is
 * used when a message key is missing. A subset of toggles can be changed at runtime and written
 * back with saveChanges(), and setLanguage() saves and then reloads everything.
 */
package de.bravenia.graves.config;

import de.bravenia.graves.util.XGraveVersion;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Central configuration holder for the graves plugin.
 * Loads and caches settings from config.yml and messages.yml.
 */
public class GravesConfig {

    /**
     * Used for bundled-resource lookup and for logging failures.
     */
    private final Plugin plugin;
    private final File configFile;
    private final File messagesFile;
    /**
     * Both stay null until the first load(); saveChanges() and setLanguage() check this before
     * touching the file.
     */
    private FileConfiguration config;
    private FileConfiguration messages;

    // --- GENERAL ---
    private String language = "en";
    /**
     * Kept with its color codes as configured; the field below holds the colorized form produced
     * by parseColor during load().
     */
    private String prefixRaw;
    private String prefix;

    // --- GRAVES BEHAVIOR ---
    private int despawnTimeSeconds;
    private boolean dropItems;
    private boolean droppedItemVelocity;
    private boolean enableInstantPickup;
    private boolean instantPickupOnlyOwn;
    private boolean overrideKeepInventory;
    private boolean overrideKeepLevel;
    private double hologramHeight;
    private double headHeight;
    private boolean rotateHead360;
    private boolean autoRotationEnabled;
    private double autoRotationSpeed;
    private boolean interactOnlyOwn;
    /**
     * Read as a double and narrowed to float; defaults to 1.0.
     */
    private float xpKeepPercentage;
    private boolean storeItems;
    private boolean storeXP;
    /**
     * After load() this is never empty, because a missing or empty list is replaced by a
     * three-entry default.
     */
    private List<String> graveItemOrder;
    private boolean autoEquipArmor;
    private int graveLimit;
    private boolean despawnWhenEmpty;
    private boolean saveGravesEnabled;
    private int autoSaveSeconds;

    // --- SKULL, DISABLED WORLDS & CAUSES ---
    private boolean customSkullEnabled;
    private String customSkullBase64;
    private List<String> disabledWorlds;
    private List<String> blacklistedDeathCauses;
    /**
     * Maps a raw world name to the display name configured under world-name; cleared and refilled
     * on each load, so keys removed from the file disappear on reload.
     */
    private Map<String, String> worldNames = new HashMap<>();

    // --- HOLOGRAMS ---
    private String hologramBgColor;
    private String hologramBillboard;
    private boolean hologramSeeThrough;
    private boolean hologramShadow;
    private List<String> hologramLines;

    // --- MESSAGES ---
    private List<String> helpLines;
    private String guiName;
    private String unknownPlayer;

    // --- RELOAD ---
    private String reloadSuccess;
    private String reloadFailed;

    // --- INTERACT ---
    private String interactNotYourGrave;
    private boolean deathMessageEnabled;
    private String deathMessage;

    // --- GRAVE LIST ---
    private String graveListHeader;
    private String graveListFormat;
    private String graveListNoGraves;

    // --- COMMAND ERRORS ---
    private String cmdInvalidValue;
    private String cmdInvalidCommand;
    private String cmdMissingArgument;
    private String cmdNoPermission;
    private String cmdPlayerOnly;
    private String cmdInvalidPlayer;

    /**
     * Only resolves the two file paths inside the data folder; nothing is read or copied until
     * load() is called.
     */
    public GravesConfig(Plugin plugin, File dataFolder) {
        this.plugin = plugin;
        this.configFile = new File(dataFolder, "config.yml");
        this.messagesFile = new File(dataFolder, "messages.yml");
    }

    /**
     * Loads or reloads all configuration and message files from disk.
     */
    public void load() {
        // 1. Copy defaults if files don't exist
        if (!configFile.exists()) {
            // Defaults are copied only when a file is missing, so an existing file with admin
            // edits is never overwritten here.
            saveResourceDefault("config.yml", configFile);
        }
        if (!messagesFile.exists()) {
            saveResourceDefault("messages.yml", messagesFile);
        }

        // 2. Load YAMLs
        config = YamlConfiguration.loadConfiguration(configFile);
        // Bukkit returns an empty configuration when a file is missing or cannot be parsed, in
        // which case every lookup below falls back to its default.
        messages = YamlConfiguration.loadConfiguration(messagesFile);

        // --- GENERAL ---
        this.language = config.getString("language", "en").toLowerCase(Locale.ROOT);
        if (!"de".equals(language) && !"en".equals(language)) {
            this.language = "en";
        }
        // Only chooses the fallback texts below; a message present in messages.yml is used as
        // written whatever the language.
        boolean isDe = "de".equals(language);

        this.prefixRaw = config.getString("prefix", isDe ? "<gradient:#FF5555:#FFAA00><b>ExampleServer Gräber</b></gradient> &7» " : "&8[&6example-graves&8] &7");
        // The prefix is the only string colorized at load time; every other message is stored raw
        // with its color codes and placeholders.
        this.prefix = parseColor(prefixRaw);
        this.despawnTimeSeconds = config.getInt("despawn-time-seconds", 1200);
        this.dropItems = config.getBoolean("drop-items", true);
        this.droppedItemVelocity = config.getBoolean("dropped-item-velocity", true);
        this.enableInstantPickup = config.getBoolean("enable-instant-pickup", true);
        this.instantPickupOnlyOwn = config.getBoolean("instant-pickup-only-own", false);
        this.overrideKeepInventory = config.getBoolean("override-keep-inventory", false);
        this.overrideKeepLevel = config.getBoolean("override-keep-level", false);
        this.hologramHeight = config.getDouble("hologram-height", 1.15);
        this.headHeight = config.getDouble("head-height", -1.2);
        this.rotateHead360 = config.getBoolean("rotate-head-360", true);
        this.autoRotationEnabled = config.getBoolean("auto-rotation.enabled", false);
        this.autoRotationSpeed = config.getDouble("auto-rotation.speed", 10.0);
        this.interactOnlyOwn = config.getBoolean("interact-only-own", false);
        this.xpKeepPercentage = (float) config.getDouble("xp-keep-percentage", 1.0);
        this.storeItems = config.getBoolean("store-items", true);
        this.storeXP = config.getBoolean("store-xp", true);
        this.graveItemOrder = config.getStringList("grave-item-order");
        // An explicitly empty list in the file also triggers the default, so the item order can
        // never be configured as empty.
        if (graveItemOrder == null || graveItemOrder.isEmpty()) {
            graveItemOrder = Arrays.asList("ARMOR", "HAND", "OFFHAND");
        }
        this.autoEquipArmor = config.getBoolean("auto-equip-armor", true);
        this.graveLimit = config.getInt("grave-limit", -1);
        this.despawnWhenEmpty = config.getBoolean("despawn-when-empty", true);
        this.saveGravesEnabled = config.getBoolean("save-graves.enabled", true);
        this.autoSaveSeconds = config.getInt("save-graves.auto-save-seconds", 30);
        this.customSkullEnabled = config.getBoolean("custom-grave-skull.enabled", false);
        this.customSkullBase64 = config.getString("custom-grave-skull.base64", "");
        
        this.disabledWorlds = config.getStringList("disabled-worlds");
        // Unlike the item order, an empty list is kept as is; only a null result is replaced with
        // an immutable empty list.
        if (disabledWorlds == null) {
            disabledWorlds = Collections.emptyList();
        }
        
        this.blacklistedDeathCauses = config.getStringList("blacklisted-death-causes");
        if (blacklistedDeathCauses == null) {
            blacklistedDeathCauses = Collections.emptyList();
        }

        this.worldNames.clear();
        // Only the direct children of world-name are read, since getKeys(false) does not descend;
        // for example world_nether: Nether maps "world_nether" to "Nether", and a key with no
        // value maps to itself.
        ConfigurationSection wnSection = config.getConfigurationSection("world-name");
        if (wnSection != null) {
            for (String key : wnSection.getKeys(false)) {
                this.worldNames.put(key, wnSection.getString(key, key));
            }
        }

        // --- HOLOGRAMS ---
        this.hologramBgColor = config.getString("holograms.background-color", "00000000");
        this.hologramBillboard = config.getString("holograms.billboard", "center");
        this.hologramSeeThrough = config.getBoolean("holograms.see-through", true);
        this.hologramShadow = config.getBoolean("holograms.shadow", true);

        // --- MESSAGES ---
        this.hologramLines = messages.getStringList("hologram");
        // A missing or empty hologram list falls back to three built-in lines that are the same in
        // both languages.
        if (hologramLines == null || hologramLines.isEmpty()) {
            this.hologramLines = Arrays.asList("<gradient:#FF5555:#FFAA00><b>%player%'s Grave</b></gradient>", "&#00CC00⌛ &#00FF00%despawn-time% &#00CC00⌛", "&#00AAFF%item% &fItems &8| &#00AAFF%xp% &fXP");
        }

        // No fallback here, so the help list may be empty when messages.yml lacks the key.
        this.helpLines = messages.getStringList("help");
        this.guiName = messages.getString("gui-name", isDe ? "&0Grab von %player%" : "&0%player%'s Grave");
        this.unknownPlayer = messages.getString("unknown-player", isDe ? "Unbekannt" : "Unknown");

        // --- RELOAD ---
        reloadSuccess = messages.getString("reload.success", isDe ? "&#33FF33Plugin erfolgreich neu geladen!" : "&#33FF33Plugin reloaded successfully!");
        reloadFailed = messages.getString("reload.failed", isDe ? "&#FF3333Fehler beim Neuladen der Konfiguration!" : "&#FF3333Failed to reload configuration!");

        // --- INTERACT ---
        interactNotYourGrave = messages.getString("interact.not-your-grave", isDe ? "&#FFAAFFDu kannst nur dein eigenes Grab öffnen!" : "&#FFAAFFYou can only open your own grave!");
        deathMessageEnabled = messages.getBoolean("death-message.enabled", false);
        deathMessage = messages.getString("death-message.message", isDe ? "&#FFAAAADu bist bei &f%world% %x%, %y%, %z% &#FFAAAAgestorben!" : "&#FFAAAAYou died at &f%world% %x%, %y%, %z%&#FFAAAA!");

        // --- GRAVE LIST ---
        graveListHeader = messages.getString("grave-list.header", isDe ? "&#FFAA00&l=== GRÄBER ===" : "&#FFAA00&l=== GRAVES ===");
        // This default has no German variant and is used for both languages.
        graveListFormat = messages.getString("grave-list.grave", "&#FF5555[TP] &#FFAAFF%player% &7- &#FFAAFF%world% %x%, %y%, %z% &7(%time%)");
        graveListNoGraves = messages.getString("grave-list.no-graves", isDe ? "&#FFAAFFKeine Gräber gefunden!" : "&#FFAAFFNo graves found!");

        // --- COMMAND ERRORS ---
        cmdInvalidValue = messages.getString("commands.invalid-value", isDe ? "&#FF0000Ungültiger Parameter: &#BB0000%value%" : "&#FF0000Invalid parameter: &#BB0000%value%");
        cmdInvalidCommand = messages.getString("commands.invalid-command", isDe ? "&#FF0000Ungültiger Befehl oder Unterbefehl!" : "&#FF0000Invalid command or subcommand!");
        cmdMissingArgument = messages.getString("commands.missing-argument", isDe ? "&#FF0000Fehlendes Argument! Bitte gib einen Wert an." : "&#FF0000Missing argument! Please specify a value.");
        cmdNoPermission = messages.getString("commands.no-permission", isDe ? "&#FF0000Du hast keine Berechtigung für diesen Befehl!" : "&#FF0000You do not have permission for this command!");
        cmdPlayerOnly = messages.getString("commands.player-only", isDe ? "&#FF0000Dieser Befehl kann nur als Spieler ausgeführt werden!" : "&#FF0000This command can only be executed by a player!");
        cmdInvalidPlayer = messages.getString("commands.invalid-player", isDe ? "&#FF0000Der Spieler &#BB0000%player% &#FF0000wurde nicht gefunden!" : "&#FF0000Player &#BB0000%player% &#FF0000was not found!");
    }

    /**
     * Writes the changeable settings back to config.yml.
     */
    public synchronized void saveChanges() {
        // Does nothing before the first load(), since there is no loaded configuration to write
        // into.
        if (config == null) return;
        try {
            // Only these ten keys are updated; config.save then writes the whole in-memory
            // configuration, so edits made to config.yml on disk since the last load are
            // overwritten.
            config.set("language", language);
            config.set("despawn-time-seconds", despawnTimeSeconds);
            config.set("drop-items", dropItems);
            config.set("dropped-item-velocity", droppedItemVelocity);
            config.set("enable-instant-pickup", enableInstantPickup);
            config.set("instant-pickup-only-own", instantPickupOnlyOwn);
            config.set("auto-equip-armor", autoEquipArmor);
            config.set("interact-only-own", interactOnlyOwn);
            config.set("auto-rotation.enabled", autoRotationEnabled);
            config.set("despawn-when-empty", despawnWhenEmpty);
            config.save(configFile);
        } catch (Exception e) {
            plugin.getLogger().severe("[ExampleServer-Graves] Fehler beim Speichern der Konfiguration: " + e.getMessage());
        }
    }

    /**
     * Looks the resource up through the plugin first and then through this class's loader; when
     * neither finds it, nothing is written and load() continues with an empty configuration.
     */
    private void saveResourceDefault(String resourcePath, File target) {
        try {
            // Creates the data folder if needed so that the copy below has a directory to write
            // into.
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            InputStream in = plugin.getResource(resourcePath);
            if (in == null) {
                in = getClass().getClassLoader().getResourceAsStream(resourcePath);
            }
            if (in != null) {
                // try-with-resources closes the stream whichever lookup produced it, including
                // when the copy fails.
                try (InputStream resource = in) {
                    Files.copy(resource, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; load() still proceeds and falls back to its built-in
            // defaults.
            plugin.getLogger().warning("Could not copy default resource " + resourcePath + ": " + e.getMessage());
        }
    }

    // -------------------------------------------------------------------------
    // COLOR PARSER — proxies to XGraveVersion
    // -------------------------------------------------------------------------

    /**
     * Converts the color codes in a string; null or empty input yields "".
     * Delegates entirely to {@link XGraveVersion#colorize(String)}.
     */
    public static String parseColor(String text) {
        // Returning "" here means XGraveVersion.colorize is called only with non-empty text.
        if (text == null || text.isEmpty()) return "";
        return XGraveVersion.colorize(text);
    }

    // -------------------------------------------------------------------------
    // PUBLIC API
    // -------------------------------------------------------------------------

    public String getPrefix() { return prefix; }
    public String getPrefixRaw() { return prefixRaw; }
    public int getDespawnTimeSeconds() { return despawnTimeSeconds; }
    /**
     * Setters change only the cached value; the file is updated when saveChanges() runs.
     */
    public void setDespawnTimeSeconds(int val) { this.despawnTimeSeconds = val; }
    public boolean isDropItems() { return dropItems; }
    public void setDropItems(boolean val) { this.dropItems = val; }
    public boolean isDroppedItemVelocity() { return droppedItemVelocity; }
    public void setDroppedItemVelocity(boolean val) { this.droppedItemVelocity = val; }
    public boolean isEnableInstantPickup() { return enableInstantPickup; }
    public void setEnableInstantPickup(boolean val) { this.enableInstantPickup = val; }
    public boolean isInstantPickupOnlyOwn() { return instantPickupOnlyOwn; }
    public void setInstantPickupOnlyOwn(boolean val) { this.instantPickupOnlyOwn = val; }
    /**
     * These values have no setters, so they change only when load() re-reads the file.
     */
    public boolean isOverrideKeepInventory() { return overrideKeepInventory; }
    public boolean isOverrideKeepLevel() { return overrideKeepLevel; }
    public double getHologramHeight() { return hologramHeight; }
    public double getHeadHeight() { return headHeight; }
    public boolean isRotateHead360() { return rotateHead360; }
    public boolean isAutoRotationEnabled() { return autoRotationEnabled; }
    public void setAutoRotationEnabled(boolean val) { this.autoRotationEnabled = val; }
    public double getAutoRotationSpeed() { return autoRotationSpeed; }
    public boolean isInteractOnlyOwn() { return interactOnlyOwn; }
    public void setInteractOnlyOwn(boolean val) { this.interactOnlyOwn = val; }
    public float getXpKeepPercentage() { return xpKeepPercentage; }
    public boolean isStoreItems() { return storeItems; }
    public boolean isStoreXP() { return storeXP; }
    /**
     * Returns the cached list itself; after a default was applied it is fixed-size, built by
     * Arrays.asList.
     */
    public List<String> getGraveItemOrder() { return graveItemOrder; }
    public boolean isAutoEquipArmor() { return autoEquipArmor; }
    public void setAutoEquipArmor(boolean val) { this.autoEquipArmor = val; }
    public int getGraveLimit() { return graveLimit; }
    public boolean isDespawnWhenEmpty() { return despawnWhenEmpty; }
    public void setDespawnWhenEmpty(boolean val) { this.despawnWhenEmpty = val; }
    public String getLanguage() { return language; }

    /**
     * Null and every value other than a case-insensitive "de" become "en". With a loaded
     * configuration it saves the changeable toggles and then reloads both files, so fallback
     * messages switch language; before the first load only the field changes.
     */
    public void setLanguage(String language) {
        String validLang = (language != null && language.equalsIgnoreCase("de")) ? "de" : "en";
        this.language = validLang;
        if (config != null) {
            config.set("language", validLang);
            saveChanges();
            load();
        }
    }

    /**
     * Case-insensitive, so it also gives the right answer for a value set before lowercasing could
     * apply.
     */
    public boolean isDe() { return "de".equalsIgnoreCase(language); }
    public boolean isSaveGravesEnabled() { return saveGravesEnabled; }
    public int getAutoSaveSeconds() { return autoSaveSeconds; }
    public boolean isCustomSkullEnabled() { return customSkullEnabled; }
    public String getCustomSkullBase64() { return customSkullBase64; }
    public List<String> getDisabledWorlds() { return disabledWorlds; }
    public List<String> getBlacklistedDeathCauses() { return blacklistedDeathCauses; }
    /**
     * Falls back to the raw name: with no mapping, getWorldDisplayName("world_nether") returns
     * "world_nether" unchanged.
     */
    public String getWorldDisplayName(String rawWorldName) { return worldNames.getOrDefault(rawWorldName, rawWorldName); }
    public String getHologramBgColor() { return hologramBgColor; }
    public String getHologramBillboard() { return hologramBillboard; }
    public boolean isHologramSeeThrough() { return hologramSeeThrough; }
    public boolean isHologramShadow() { return hologramShadow; }
    public List<String> getHologramLines() { return hologramLines; }
    public List<String> getHelpLines() { return helpLines; }
    public String getGuiName() { return guiName; }
    public String getUnknownPlayer() { return unknownPlayer; }
    public String getReloadSuccess() { return reloadSuccess; }
    public String getReloadFailed() { return reloadFailed; }
    public String getInteractNotYourGrave() { return interactNotYourGrave; }
    public boolean isDeathMessageEnabled() { return deathMessageEnabled; }
    public String getDeathMessage() { return deathMessage; }
    public String getGraveListHeader() { return graveListHeader; }
    public String getGraveListFormat() { return graveListFormat; }
    public String getGraveListNoGraves() { return graveListNoGraves; }
    public String getCmdInvalidValue() { return cmdInvalidValue; }
    public String getCmdInvalidCommand() { return cmdInvalidCommand; }
    public String getCmdMissingArgument() { return cmdMissingArgument; }
    public String getCmdNoPermission() { return cmdNoPermission; }
    public String getCmdPlayerOnly() { return cmdPlayerOnly; }
    public String getCmdInvalidPlayer() { return cmdInvalidPlayer; }
}
