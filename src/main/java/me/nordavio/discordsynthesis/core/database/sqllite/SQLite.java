/*
 * Sets up the plugin's SQLite store: it loads the JDBC driver, makes sure the database file
 * exists, and gives the base class a Hikari config that points at that file. The base class hands
 * out pooled connections through getSQLConnection. load() creates every table with CREATE TABLE IF
 * NOT EXISTS, adds newer columns to older tables one ALTER at a time, and then hands off to
 * initialize().
 */
package me.nordavio.discordsynthesis.core.database.sqllite;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.database.Database;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;
import com.zaxxer.hikari.HikariConfig;

/**
 * The schema strings below are instance field initializers, so Java runs them after super(plugin)
 * returns. They use whatever table names the Database base class holds at that point.
 */
public class SQLite extends Database {
    public SQLite(IDiscordSynthesis plugin) {
        super(plugin);
    }

    public String createPlayersTable = "CREATE TABLE IF NOT EXISTS " + playersTable + " (" +
            "`ID` char(36) NOT NULL," +
            "`DiscordID` nvarchar(255) NOT NULL," +
            "PRIMARY KEY (`ID`)" +
            ");";

    public String createPlayerGroupsTable = "CREATE TABLE IF NOT EXISTS " + playersGroupsTable + " (" +
            "`PlayerID` char(36) NOT NULL," +
            "`GroupName` nvarchar(255) NOT NULL" +
            ");";

    public String createPlayerRolesTable = "CREATE TABLE IF NOT EXISTS " + playersRolesTable + " (" +
            "`PlayerID` char(36) NOT NULL," +
            "`RoleID` nvarchar(255) NOT NULL" +
            ");";

    public String createPlayerPermissionsTable = "CREATE TABLE IF NOT EXISTS " + playersPermissionsTable + " (" +
            "`PlayerID` char(36) NOT NULL," +
            "`Permission` nvarchar(255) NOT NULL" +
            ");";

    /**
     * A freshly created reports table already has the columns that load() later tries to add. Only
     * reports tables made before those columns existed gain them through the ALTER statements.
     */
    public String createReportsTable = "CREATE TABLE IF NOT EXISTS " + reportsTable + " (" +
            "`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "`Reporter` nvarchar(255) NOT NULL," +
            "`Reported` nvarchar(255) NOT NULL," +
            "`Reason` nvarchar(255) NOT NULL," +
            "`Server` nvarchar(255) NOT NULL," +
            "`Status` nvarchar(50) DEFAULT 'OPEN'," +
            "`ClaimedBy` nvarchar(255) DEFAULT NULL," +
            "`Resolution` nvarchar(255) DEFAULT NULL," +
            "`DiscordMessageId` nvarchar(255) DEFAULT NULL," +
            "`CreatedAt` BIGINT DEFAULT 0" +
            ");";

    public String createPlayerStatsTable = "CREATE TABLE IF NOT EXISTS " + playerStatsTable + " (" +
            "  PlayerID TEXT NOT NULL," +
            "    ChannelID TEXT NOT NULL," +
            "    MessagesSent INTEGER DEFAULT 0," +
            "    MinutesInVoice INTEGER DEFAULT 0," +
            "    ReactionsReceived INTEGER DEFAULT 0," +
            "    PRIMARY KEY (PlayerID, ChannelID) " +
            ");";

    public String createClaimedRewardsTable = "CREATE TABLE IF NOT EXISTS " + claimedRewardsTable + " (" +
            "  RewardID TEXT NOT NULL," +
            "    PlayerID TEXT NOT NULL," +
            "    ClaimDate DATETIME DEFAULT CURRENT_TIMESTAMP," +
            "    PRIMARY KEY (RewardID, PlayerID) " +
            ");";

    /**
     * IsActive and the two Synced flags default in SQL, so an insert only has to supply BannedAt
     * and Source to satisfy the NOT NULL columns.
     */
    public String createBansTable = "CREATE TABLE IF NOT EXISTS " + bansTable + " (" +
            "`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "`PlayerUUID` char(36)," +
            "`DiscordID` nvarchar(255)," +
            "`Reason` TEXT," +
            "`BannedBy` nvarchar(255)," +
            "`BannedAt` BIGINT NOT NULL," +
            "`UnbannedAt` BIGINT," +
            "`IsActive` BOOLEAN DEFAULT TRUE," +
            "`Source` nvarchar(50) NOT NULL," +
            "`SyncedToDiscord` BOOLEAN DEFAULT FALSE," +
            "`SyncedToMinecraft` BOOLEAN DEFAULT FALSE" +
            ");";

    /**
     * Borrows a connection from the pool behind dataSource. When that fails, the exception is
     * logged and null is returned, so callers must check for null before using the result.
     */
    @Override
    public Connection getSQLConnection() {
        try {
            return dataSource.getConnection();
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "SQLite exception on initialize", ex);
        }
        return null;
    }

    @Override
    public HikariConfig getConfig() {
        try {
            // Loading the class registers the SQLite driver with JDBC. A missing driver is only
            // logged, and the method still goes on to build the config.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            plugin.getLogger().log(Level.SEVERE, "You need the SQLite JBDC library. Google it. Put it in /lib folder.");
        }

        // Example: a dbName of "data" gives data.db inside the plugin data folder. The JDBC URL
        // becomes "jdbc:sqlite:" followed by that file's path.
        File databaseFile = new File(plugin.getPluginDataFolder(), dbName + ".db");
        if (!databaseFile.exists()){
            try {
                databaseFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "File write error: "+ dbName +".db");
            }
        }

        HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:sqlite:" + databaseFile);
        return config;
    }

    @Override
    public void load() {
        // The try-with-resources closes the connection on every path. If any CREATE TABLE throws,
        // the remaining creates and all the migrations are skipped and the error goes to the
        // handler below.
        try(Connection connection = connect()) {
            Statement s = connection.createStatement();
            s.executeUpdate(createPlayersTable);
            s.executeUpdate(createReportsTable);
            s.executeUpdate(createPlayerGroupsTable);
            s.executeUpdate(createPlayerRolesTable);
            s.executeUpdate(createPlayerPermissionsTable);
            s.executeUpdate(createPlayerStatsTable);
            s.executeUpdate(createClaimedRewardsTable);
            s.executeUpdate(createBansTable);
            
            // Column migrations; failures are ignored when the column already exists
            try {
                s.executeUpdate("ALTER TABLE " + playersTable + " ADD COLUMN username nvarchar(255) NULL");
            } catch (Exception ignored) {

            }
            try {
                s.executeUpdate("ALTER TABLE " + reportsTable + " ADD COLUMN Status nvarchar(50) DEFAULT 'OPEN'");
            } catch (Exception ignored) {

            }
            try {
                s.executeUpdate("ALTER TABLE " + reportsTable + " ADD COLUMN ClaimedBy nvarchar(255) DEFAULT NULL");
            } catch (Exception ignored) {

            }
            try {
                s.executeUpdate("ALTER TABLE " + reportsTable + " ADD COLUMN Resolution nvarchar(255) DEFAULT NULL");
            } catch (Exception ignored) {

            }
            try {
                s.executeUpdate("ALTER TABLE " + reportsTable + " ADD COLUMN DiscordMessageId nvarchar(255) DEFAULT NULL");
            } catch (Exception ignored) {

            }
            try {
                s.executeUpdate("ALTER TABLE " + reportsTable + " ADD COLUMN CreatedAt BIGINT DEFAULT 0");
            } catch (Exception ignored) {

            }
            try {
                s.executeUpdate("ALTER TABLE " + playerStatsTable + " ADD COLUMN ReactionsReceived INTEGER DEFAULT 0");
            } catch (Exception ignored) {
            }
            
            s.close();
        } catch (SQLException ex) {
            ErrorHandler.handleDatabaseError(Logger.getLogger("DiscordSynthesis"), ex, "database migration", "table=" + reportsTable);
        }
        // initialize() runs even when table setup failed and the SQLException was only reported.
        initialize();
    }
}
