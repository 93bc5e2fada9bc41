package me.nordavio.discordsynthesis.core.api.events;

import java.util.UUID;

/**
 * This event is fired when a Minecraft account and a Discord account are linked
 */
public class AccountLinkedEvent extends Event {
    /**
     * All four values are stored as given, with no null or format checks.
     */
    private final UUID minecraftUUID;
    private final String minecraftName;
    private final String discordId;
    private final String discordName;

    /**
     * Fired after the link exists, so listeners see both identities together.
     */
    public AccountLinkedEvent(UUID minecraftUUID, String minecraftName, String discordId, String discordName) {
        this.minecraftUUID = minecraftUUID;
        this.minecraftName = minecraftName;
        this.discordId = discordId;
        this.discordName = discordName;
    }

    /**
     * Get the UUID of the linked Minecraft player
     */
    public UUID getMinecraftUUID() {
        return minecraftUUID;
    }

    /**
     * Get the name of the linked Minecraft player
     */
    public String getMinecraftName() {
        return minecraftName;
    }

    /**
     * Get the Discord ID of the linked Discord user
     */
    public String getDiscordId() {
        return discordId;
    }

    /**
     * Get the Discord name of the linked Discord user
     */
    public String getDiscordName() {
        return discordName;
    }
}
