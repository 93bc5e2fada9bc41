/*
 * Holds one ban as an immutable value: who was banned on each platform, why and by whom, when,
 * whether it is still in force, where it started and which side has applied it. Instances come
 * from the constructor or from the nested Builder, which collects fields through chained setters
 * and passes them to the constructor in build.
 */
package me.nordavio.discordsynthesis.core.models;

public class BanRecord {
	private final int id;
	private final String playerUuid; // Can be null for Discord-only bans
	private final String discordId;
	private final String reason;
	private final String bannedBy; // Discord user ID or Minecraft player UUID
	private final long bannedAt;
	private final Long unbannedAt; // null if still banned
	/**
	 * Stored separately from unbannedAt and never checked against it, so a record can be active
	 * with an unban time set or inactive with none.
	 */
	private final boolean isActive;
	private final BanSource source; // Where the ban originated
	private final boolean syncedToDiscord; // If ban was synced to Discord
	private final boolean syncedToMinecraft; // If ban was synced to Minecraft

	/**
	 * Copies each argument as given with no validation; object fields may be null.
	 */
	public BanRecord(int id, String playerUuid, String discordId, String reason, String bannedBy,
	                 long bannedAt, Long unbannedAt, boolean isActive, BanSource source,
	                 boolean syncedToDiscord, boolean syncedToMinecraft) {
		this.id = id;
		this.playerUuid = playerUuid;
		this.discordId = discordId;
		this.reason = reason;
		this.bannedBy = bannedBy;
		this.bannedAt = bannedAt;
		this.unbannedAt = unbannedAt;
		this.isActive = isActive;
		this.source = source;
		this.syncedToDiscord = syncedToDiscord;
		this.syncedToMinecraft = syncedToMinecraft;
	}

	// Getters
	public int getId() {
		return id;
	}

	public String getPlayerUuid() {
		return playerUuid;
	}

	public String getDiscordId() {
		return discordId;
	}

	public String getReason() {
		return reason;
	}

	public String getBannedBy() {
		return bannedBy;
	}

	public long getBannedAt() {
		return bannedAt;
	}

	/**
	 * Boxed so it can be null; unboxing a null value into a long throws NullPointerException.
	 */
	public Long getUnbannedAt() {
		return unbannedAt;
	}

	public boolean isActive() {
		return isActive;
	}

	public BanSource getSource() {
		return source;
	}

	public boolean isSyncedToDiscord() {
		return syncedToDiscord;
	}

	public boolean isSyncedToMinecraft() {
		return syncedToMinecraft;
	}

	public enum BanSource {
		MINECRAFT,  // Banned via Minecraft command
		DISCORD     // Banned via Discord command
	}

	// Builder class for easy creation
	public static class Builder {
		private int id;
		private String playerUuid;
		private String discordId;
		private String reason;
		private String bannedBy;
		private long bannedAt;
		private Long unbannedAt;
		/**
		 * Only isActive starts at a non-default value: a builder with nothing set builds an active
		 * ban with id 0, bannedAt 0, both sync flags false, and null strings and source.
		 */
		private boolean isActive = true;
		private BanSource source;
		private boolean syncedToDiscord;
		private boolean syncedToMinecraft;

		public Builder id(int id) {
			this.id = id;
			return this;
		}

		public Builder playerUuid(String playerUuid) {
			this.playerUuid = playerUuid;
			return this;
		}

		public Builder discordId(String discordId) {
			this.discordId = discordId;
			return this;
		}

		public Builder reason(String reason) {
			this.reason = reason;
			return this;
		}

		public Builder bannedBy(String bannedBy) {
			this.bannedBy = bannedBy;
			return this;
		}

		public Builder bannedAt(long bannedAt) {
			this.bannedAt = bannedAt;
			return this;
		}

		public Builder unbannedAt(Long unbannedAt) {
			this.unbannedAt = unbannedAt;
			return this;
		}

		public Builder isActive(boolean isActive) {
			this.isActive = isActive;
			return this;
		}

		public Builder source(BanSource source) {
			this.source = source;
			return this;
		}

		public Builder syncedToDiscord(boolean syncedToDiscord) {
			this.syncedToDiscord = syncedToDiscord;
			return this;
		}

		public Builder syncedToMinecraft(boolean syncedToMinecraft) {
			this.syncedToMinecraft = syncedToMinecraft;
			return this;
		}

		/**
		 * The builder keeps its values, so calling build again, or after changing a field, returns
		 * a new independent record.
		 */
		public BanRecord build() {
			return new BanRecord(id, playerUuid, discordId, reason, bannedBy, bannedAt,
					unbannedAt, isActive, source, syncedToDiscord, syncedToMinecraft);
		}
	}
}
