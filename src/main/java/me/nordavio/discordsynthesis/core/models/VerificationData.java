package me.nordavio.discordsynthesis.core.models;

import java.util.Objects;
import java.util.UUID;

/**
 * Holds one pending verification whose type decides which identity fields are set; the other
 * fields stay null.
 */
public class VerificationData {

	private final VerificationType type;
	private final String discordId;
	private final UUID playerUuid;
	private final String playerName;
	private final long timestamp;

	/**
	 * Creates verification data for a Discord-initiated verification.
	 * This is used when a user starts verification from Discord and needs to use the verification code in Minecraft.
	 */
	public static VerificationData forDiscord(String discordId) {
		return new VerificationData(VerificationType.DISCORD_INITIATED, discordId, null, null);
	}

	/**
	 * Creates verification data for a Player-initiated verification.
	 * This is used when a player starts verification from Minecraft and needs to use the verification code in Discord.
	 */
	public static VerificationData forPlayer(UUID playerUuid, String playerName) {
		return new VerificationData(VerificationType.PLAYER_INITIATED, null, playerUuid, playerName);
	}

	private VerificationData(VerificationType type, String discordId, UUID playerUuid, String playerName) {
		this.type = type;
		this.discordId = discordId;
		this.playerUuid = playerUuid;
		this.playerName = playerName;
		// The creation time is taken here, so expiry counts from construction, not from when the
		// code is shown.
		this.timestamp = System.currentTimeMillis();
	}

	public VerificationType getType() {
		return type;
	}

	public boolean isDiscordInitiated() {
		return type == VerificationType.DISCORD_INITIATED;
	}

	public boolean isPlayerInitiated() {
		return type == VerificationType.PLAYER_INITIATED;
	}

	/**
	 * Throws for player-initiated data rather than returning the null field.
	 */
	public String getDiscordId() {
		if (!isDiscordInitiated()) {
			throw new IllegalStateException("Discord ID only available for Discord-initiated verifications");
		}
		return discordId;
	}

	public UUID getPlayerUuid() {
		if (!isPlayerInitiated()) {
			throw new IllegalStateException("Player UUID only available for Player-initiated verifications");
		}
		return playerUuid;
	}

	public String getPlayerName() {
		if (!isPlayerInitiated()) {
			throw new IllegalStateException("Player name only available for Player-initiated verifications");
		}
		return playerName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Check if the verification is expired (older than 5 minutes).
	 */
	public boolean isExpired() {
		// Example: created at 1,000 ms and checked at 301,001 ms gives 300,001 > 300,000, so it is
		// expired; exactly 300,000 ms old is not.
		return isExpired(300000L); // Default 5 minutes in milliseconds
	}

	/**
	 * Check if the verification is expired based on timeout.
	 */
	public boolean isExpired(long timeoutMillis) {
		// The comparison is strict, so data exactly timeoutMillis old still counts as valid.
		return System.currentTimeMillis() - timestamp > timeoutMillis;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		VerificationData that = (VerificationData) o;
		// The timestamp is left out, so two requests for the same identity compare equal whenever
		// they were created.
		return type == that.type &&
				Objects.equals(discordId, that.discordId) &&
				Objects.equals(playerUuid, that.playerUuid) &&
				Objects.equals(playerName, that.playerName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, discordId, playerUuid, playerName);
	}

	@Override
	public String toString() {
		// Reads the fields directly so that printing never triggers the type checks in the
		// getters.
		if (isDiscordInitiated()) {
			return "VerificationData{type=DISCORD_INITIATED, discordId=" + discordId + "}";
		} else {
			return "VerificationData{type=PLAYER_INITIATED, playerUuid=" + playerUuid + ", playerName=" + playerName + "}";
		}
	}

	public enum VerificationType {
		DISCORD_INITIATED,  // Discord user starts verification, uses code in Minecraft
		PLAYER_INITIATED    // Minecraft player starts verification, uses code in Discord
	}
}
