package me.nordavio.discordsynthesis.core.database.models;

/**
 * A linked player as cached by CachedDatabase. The name is never null: rows written before the
 * username column existed hold NULL, and the cache compares names on every lookup.
 */
public class DBPlayer {

    private final String uuid;
    private String name;
    private String discordId;

    public DBPlayer(String uuid, String name, String discordId) {
        this.uuid = uuid;
        this.discordId = discordId;
        // Goes through setName so the null-to-empty rule already holds after construction.
        setName(name);
    }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getDiscordId() {
        return discordId;
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }

    public void setDiscordId(String discordId) {
        this.discordId = discordId;
    }
}
