/*
 * Holds one archived grave as plain values, with items and location kept as strings. Only the
 * restored flag can change after construction, so an entry can be marked as restored without being
 * rebuilt. graveId and archivedTime are stored but have no getter here.
 */
package de.bravenia.graves.storage;

/**
 * One entry of archive.json: a removed grave's owner, place, items and XP, and why it went.
 */
public class ArchivedGraveData {
    private final String archiveId;
    private final String graveId;
    private final String playerUuid;
    private final String playerName;
    private final String location;
    private final long deathTime;
    private final long archivedTime;
    private final String reason;
    private final String items;
    private final int xp;
    /**
     * Set after an archived grave is handed back. CommandTest expects the newest entry to read
     * true after the second "graves restore Alex".
     */
    private boolean restored;

    public ArchivedGraveData(String archiveId, String graveId, String playerUuid, String playerName, String location, long deathTime, long archivedTime, String reason, String items, int xp, boolean restored) {
        this.archiveId = archiveId;
        this.graveId = graveId;
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.location = location;
        this.deathTime = deathTime;
        this.archivedTime = archivedTime;
        this.reason = reason;
        this.items = items;
        this.xp = xp;
        this.restored = restored;
    }

    public String getArchiveId() { return archiveId; }
    public String getPlayerUuid() { return playerUuid; }
    public String getPlayerName() { return playerName; }
    public String getLocation() { return location; }
    public long getDeathTime() { return deathTime; }
    public String getReason() { return reason; }
    public String getItems() { return items; }
    public int getXp() { return xp; }
    public boolean isRestored() { return restored; }
    public void setRestored(boolean restored) { this.restored = restored; }
}
