package me.nordavio.discordsynthesis.core.api.events;

import java.util.UUID;

/**
 * This event is fired when a Minecraft account and a Discord account are unlinked
 */
public class AccountUnlinkedEvent extends Event {
    /**
     * The Discord name is not carried here, only the ID that was unlinked.
     */
    private final UUID minecraftUUID;
    private final String minecraftName;
    private final String discordId;

    /**
     * Values are stored unchecked; any of them may be null if the caller passes null.
     */
    public AccountUnlinkedEvent(UUID minecraftUUID, String minecraftName, String discordId) {
        this.minecraftUUID = minecraftUUID;
        this.minecraftName = minecraftName;
        this.discordId = discordId;
    }

    /**
     * Get the UUID of the unlinked Minecraft player
     */
    public UUID getMinecraftUUID() {
        return minecraftUUID;
    }

    /**
     * Get the name of the unlinked Minecraft player
     */
    public String getMinecraftName() {
        return minecraftName;
    }

    /**
     * Get the Discord ID of the unlinked Discord user
     */
    public String getDiscordId() {
        return discordId;
    }
}
