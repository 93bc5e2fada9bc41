/*
 * Supplies the MySQL side of Database: table-creation strings, a Hikari pool configuration built
 * from the core config, and a load step. load creates any missing tables and then tries to add
 * columns a table may lack, each in its own try. It finishes by calling initialize.
 * getSQLConnection draws from the pool's dataSource and returns null after logging if the pool
 * throws.
 */
package me.nordavio.discordsynthesis.core.database.mysql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.database.Database;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;
import com.zaxxer.hikari.HikariConfig;

public class MySQL extends Database {
    public MySQL(IDiscordSynthesis plugin) {
        super(plugin);
    }

    /**
     * These initializers run after the Database constructor returns, so the table name fields it
     * sets are already filled in. The username column is added separately in load.
     */
    public String createPlayersTable = "CREATE TABLE IF NOT EXISTS " + playersTable + " (" +
            "ID char(36) NOT NULL," +
            "DiscordID nvarchar(255) NOT NULL," +
            "PRIMARY KEY (ID)" +
            ");";


    /**
     * With no primary key, the groups, roles and permissions tables accept duplicate rows for the
     * same player.
     */
    public String createPlayerGroupsTable = "CREATE TABLE IF NOT EXISTS " + playersGroupsTable + " (" +
            "PlayerID char(36) NOT NULL," +
            "GroupName nvarchar(255) NOT NULL" +
            ");";

    public String createPlayerRolesTable = "CREATE TABLE IF NOT EXISTS " + playersRolesTable + " (" +
            "`PlayerID` char(36) NOT NULL," +
            "`RoleID` nvarchar(255) NOT NULL" +
            ");";

    public String createPlayerPermissionsTable = "CREATE TABLE IF NOT EXISTS " + playersPermissionsTable + " (" +
            "`PlayerID` char(36) NOT NULL," +
            "`Permission` nvarchar(255) NOT NULL" +
            ");";

    public String createReportsTable = "CREATE TABLE IF NOT EXISTS " + reportsTable + " (" +
            "ID int NOT NULL AUTO_INCREMENT," +
            "`Reporter` nvarchar(255) NOT NULL," +
            "`Reported` nvarchar(255) NOT NULL," +
            "`Reason` nvarchar(255) NOT NULL," +
            "`Server` nvarchar(255) NOT NULL," +
            "`Status` nvarchar(50) DEFAULT 'OPEN'," +
            "`ClaimedBy` nvarchar(255) DEFAULT NULL," +
            "`Resolution` nvarchar(255) DEFAULT NULL," +
            "`DiscordMessageId` nvarchar(255) DEFAULT NULL," +
            "`CreatedAt` BIGINT DEFAULT 0," +
            " PRIMARY KEY (ID)" +
            ");";

    /**
     * The composite key allows one row per player per channel, matching how the cache looks stats
     * up by that pair.
     */
    public String createPlayerStatsTable = "CREATE TABLE IF NOT EXISTS " + playerStatsTable + " ( " +
            "PlayerID VARCHAR(255) NOT NULL, " +
            "   ChannelID VARCHAR(255) NOT NULL, " +
            "   MessagesSent INT DEFAULT 0, " +
            "   MinutesInVoice INT DEFAULT 0, " +
            "   ReactionsReceived INT DEFAULT 0, " +
            "   PRIMARY KEY (PlayerID, ChannelID) " +
            ");";

    /**
     * The key on reward and player keeps one player from holding the same reward twice.
     */
    public String createClaimedRewardsTable = "CREATE TABLE IF NOT EXISTS " + claimedRewardsTable + " ( " +
            "RewardID VARCHAR(255) NOT NULL, " +
            "   PlayerID VARCHAR(255) NOT NULL, " +
            "   ClaimDate DATETIME DEFAULT CURRENT_TIMESTAMP, " +
            "   PRIMARY KEY (RewardID, PlayerID)" +
            ");";

    @Override
    public Connection getSQLConnection() {
        try {
            // dataSource comes from Database; callers must be ready for null when it throws.
            return dataSource.getConnection();
        } catch (SQLException ex) {
            plugin.getLogger().log(Level.SEVERE, "MySQL exception on initialize", ex);
        }
        return null;
    }

    @Override
    public HikariConfig getConfig() {
        try {
            // Loads the MySQL driver class by name; any failure here, including a missing driver,
            // is swallowed.
            Class.forName("com.mysql.cj.jdbc.Driver")
                    .newInstance();
        } catch (Exception e) {
            //ignored
        }

        final ConfigUtil config = new ConfigUtil(plugin);

        final HikariConfig hikari = new HikariConfig();

        String username = config.core().getMySQLSettings().username();
        String password = config.core().getMySQLSettings().password();

        hikari.setJdbcUrl("jdbc:mysql://" + config.core().getMySQLSettings().ip() + ":" + config.core().getMySQLSettings().port() + "/" + config.core().getMySQLSettings().dbName());

        hikari.setUsername(username);
        hikari.setPassword(password);

        hikari.setMaximumPoolSize(20);
        hikari.setMaxLifetime(580_000); // just under 10 minutes
        hikari.setConnectionTimeout(30_000); // 30 seconds
        hikari.setIdleTimeout(300_000); // 5 minutes

        // Hikari runs this query to check that a connection is alive.
        hikari.setConnectionTestQuery("SELECT 1");

        // 60 × 1000 ms: a connection held out of the pool for over 60 seconds is logged as a
        // possible leak.
        hikari.setLeakDetectionThreshold(60 * 1000);

        return hikari;
    }

    @Override
    public void load() {
        // Create the tables (if they don't exist).
        try (Connection connection = connect()) {
            Statement s = connection.createStatement();
            // The tables are created one by one on a single statement; a failure stops the rest
            // and jumps to the catch below.
            s.executeUpdate(createPlayersTable);
            s.executeUpdate(createReportsTable);
            s.executeUpdate(createPlayerGroupsTable);
            s.executeUpdate(createPlayerRolesTable);
            s.executeUpdate(createPlayerPermissionsTable);
            s.executeUpdate(createPlayerStatsTable);
            s.executeUpdate(createClaimedRewardsTable);

            // Each ALTER has its own try, so an error such as the column already existing is
            // dropped without skipping the ones after it.
            try {
                s.executeUpdate("ALTER TABLE " + playersTable + " ADD COLUMN username nvarchar(255) NULL");
            } catch (Exception ignored) {}

            try {
                // The reports CREATE already declares these columns, so on a freshly created table
                // these ALTERs fail and are ignored. They only add columns to a table made without
                // them.
                s.executeUpdate("ALTER TABLE " + reportsTable + " ADD COLUMN Status nvarchar(50) DEFAULT 'OPEN'");
            } catch (Exception ignored) {}
            try {
                s.executeUpdate("ALTER TABLE " + reportsTable + " ADD COLUMN ClaimedBy nvarchar(255) DEFAULT NULL");
            } catch (Exception ignored) {}
            try {
                s.executeUpdate("ALTER TABLE " + reportsTable + " ADD COLUMN Resolution nvarchar(255) DEFAULT NULL");
            } catch (Exception ignored) {}
            try {
                s.executeUpdate("ALTER TABLE " + reportsTable + " ADD COLUMN DiscordMessageId nvarchar(255) DEFAULT NULL");
            } catch (Exception ignored) {}
            try {
                s.executeUpdate("ALTER TABLE " + reportsTable + " ADD COLUMN CreatedAt BIGINT DEFAULT 0");
            } catch (Exception ignored) {}

            try {
                s.executeUpdate("ALTER TABLE " + playerStatsTable + " ADD COLUMN ReactionsReceived INT DEFAULT 0");
            } catch (Exception ignored) {}

            s.close();
        } catch (SQLException e) {
            ErrorHandler.handleDatabaseError(Logger.getLogger("DiscordSynthesis"), e, "database migration", "table=" + reportsTable);
        }

        // initialize sits after the catch, so it is reached even when table creation failed.
        initialize();
    }
}
