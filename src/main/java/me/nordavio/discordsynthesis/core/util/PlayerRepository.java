/*
 * Looks up and changes the links between Minecraft players, found by UUID or name, and Discord IDs
 * through CachedDatabase, returning booleans or Optionals instead of throwing. Each method catches
 * any exception, passes it to ErrorHandler.handleDatabaseError with an operation label and
 * key=value context, and returns false or empty. Values read back are checked with ValidationUtil,
 * so a malformed stored value comes back as empty or false. The name-based methods first resolve
 * the name to a UUID, and writes go through linkAccounts and unlinkAccount.
 */
package me.nordavio.discordsynthesis.core.util;

import java.util.Optional;
import java.util.UUID;
import java.util.logging.Logger;

import me.nordavio.discordsynthesis.core.database.CachedDatabase;

public class PlayerRepository {

    private final CachedDatabase database;
    private final Logger logger;

    public PlayerRepository(CachedDatabase database, Logger logger) {
        this.database = database;
        this.logger = logger;
    }

    /**
     * The checks differ between methods. isLinked only needs a non-empty stored value, while
     * getDiscordId also requires isValidDiscordId to pass. A null uuid throws on toString inside
     * the try, so it is logged and reported as not linked.
     */
    public boolean isLinked(UUID uuid) {
        try {
            String discordId = database.getPlayerDiscordID(uuid.toString());
            return ValidationUtil.isNotEmpty(discordId);
        } catch (Exception e) {
            ErrorHandler.handleDatabaseError(logger, e, "check if player is linked", "uuid=" + uuid);
            return false;
        }
    }

    public boolean isLinked(String playerName) {
        try {
            String discordId = database.getPlayerDiscordIDFromName(playerName);
            return ValidationUtil.isNotEmpty(discordId);
        } catch (Exception e) {
            ErrorHandler.handleDatabaseError(logger, e, "check if player is linked", "name=" + playerName);
            return false;
        }
    }

    public Optional<String> getDiscordId(UUID uuid) {
        try {
            String discordId = database.getPlayerDiscordID(uuid.toString());
            return ValidationUtil.isValidDiscordId(discordId) 
                ? Optional.of(discordId) 
                : Optional.empty();
        } catch (Exception e) {
            ErrorHandler.handleDatabaseError(logger, e, "get Discord ID", "uuid=" + uuid);
            return Optional.empty();
        }
    }

    public Optional<String> getDiscordIdByName(String playerName) {
        try {
            String discordId = database.getPlayerDiscordIDFromName(playerName);
            return ValidationUtil.isValidDiscordId(discordId) 
                ? Optional.of(discordId) 
                : Optional.empty();
        } catch (Exception e) {
            ErrorHandler.handleDatabaseError(logger, e, "get Discord ID by name", "name=" + playerName);
            return Optional.empty();
        }
    }

    /**
     * UUID.fromString runs only after isValidUUID accepts the string, so the parse is not expected
     * to throw on a stored value that failed validation.
     */
    public Optional<UUID> getMinecraftUuid(String discordId) {
        try {
            String uuidString = database.getPlayerUUIDFromDiscordID(discordId);
            return ValidationUtil.isValidUUID(uuidString)
                ? Optional.of(UUID.fromString(uuidString))
                : Optional.empty();
        } catch (Exception e) {
            ErrorHandler.handleDatabaseError(logger, e, "get Minecraft UUID", "discordId=" + discordId);
            return Optional.empty();
        }
    }

    /**
     * Needs two lookups, Discord ID to UUID and then UUID to name. A null or empty UUID stops
     * before the second query.
     */
    public Optional<String> getMinecraftName(String discordId) {
        try {
            String uuidString = database.getPlayerUUIDFromDiscordID(discordId);
            if (uuidString == null || uuidString.isEmpty()) {
                return Optional.empty();
            }
            String playerName = database.getPlayerNameFromUUID(uuidString);
            return ValidationUtil.isNotEmpty(playerName)
                ? Optional.of(playerName)
                : Optional.empty();
        } catch (Exception e) {
            ErrorHandler.handleDatabaseError(logger, e, "get Minecraft name", "discordId=" + discordId);
            return Optional.empty();
        }
    }

    public Optional<UUID> getUuidFromName(String playerName) {
        try {
            String uuidString = database.getPlayerUUIDFromName(playerName);
            return ValidationUtil.isValidUUID(uuidString)
                ? Optional.of(UUID.fromString(uuidString))
                : Optional.empty();
        } catch (Exception e) {
            ErrorHandler.handleDatabaseError(logger, e, "get UUID from name", "name=" + playerName);
            return Optional.empty();
        }
    }

    /**
     * An invalid Discord ID is logged as a warning and returns false without touching the
     * database. Otherwise the result is true as soon as the write returns without throwing.
     */
    public boolean linkAccounts(UUID uuid, String playerName, String discordId) {
        try {
            if (!ValidationUtil.isValidDiscordId(discordId)) {
                ErrorHandler.warn(logger, "Attempted to link with invalid Discord ID",
                    "uuid", uuid.toString(), "name", playerName, "discordId", discordId);
                return false;
            }
            
            database.setUserDiscordID(uuid.toString(), discordId, playerName);
            return true;
        } catch (Exception e) {
            ErrorHandler.handleDatabaseError(logger, e, "link accounts",
                "uuid=" + uuid, "name=" + playerName, "discordId=" + discordId);
            return false;
        }
    }

    /**
     * Returns true whenever removeDiscordID does not throw, including when the player had no link
     * to remove.
     */
    public boolean unlinkAccount(UUID uuid) {
        try {
            database.removeDiscordID(uuid.toString());
            return true;
        } catch (Exception e) {
            ErrorHandler.handleDatabaseError(logger, e, "unlink account", "uuid=" + uuid);
            return false;
        }
    }

    /**
     * Returns false without logging when the name does not resolve to a valid UUID. Otherwise
     * unlinkAccount does its own error logging.
     */
    public boolean unlinkAccountByName(String playerName) {
        try {
            Optional<UUID> uuid = getUuidFromName(playerName);
            if (!uuid.isPresent()) {
                return false;
            }
            return unlinkAccount(uuid.get());
        } catch (Exception e) {
            ErrorHandler.handleDatabaseError(logger, e, "unlink account by name", "name=" + playerName);
            return false;
        }
    }

    /**
     * Counts as linked only when the stored UUID passes isValidUUID. getMinecraftUuid already
     * catches and logs database errors itself.
     */
    public boolean isDiscordLinked(String discordId) {
        try {
            return getMinecraftUuid(discordId).isPresent();
        } catch (Exception e) {
            ErrorHandler.handleDatabaseError(logger, e, "check if Discord is linked", "discordId=" + discordId);
            return false;
        }
    }

}
