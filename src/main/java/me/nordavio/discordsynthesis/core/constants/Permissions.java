package me.nordavio.discordsynthesis.core.constants;

/**
 * Centralized permission nodes for DiscordSynthesis.
 *
 * <p>All permission strings follow the {@code discordsynthesis.} prefix convention
 * and are organized by domain.
 */
public final class Permissions {

    /**
     * Private so the class holds constants only and is never instantiated.
     */
    private Permissions() {
        // Utility class
    }

    // ========== BYPASS PERMISSIONS ==========

    /**
     * Bypass chat sync — messages from this player won't be sent to Discord.
     */
    public static final String BYPASS_CHAT_SYNC = "discordsynthesis.bypass.chatsync";

    /**
     * Bypass command logging — commands from this player won't be logged.
     */
    public static final String BYPASS_COMMAND_LOG = "discordsynthesis.bypass.commandlog";

    /**
     * Bypass join/leave messages — join/leave won't be logged.
     */
    public static final String BYPASS_JOIN_LEAVE = "discordsynthesis.bypass.joinleave";

    /**
     * Bypass death logging — deaths won't be logged.
     */
    public static final String BYPASS_DEATH_LOG = "discordsynthesis.bypass.deathlog";

    /**
     * Bypass server switch logging.
     */
    public static final String BYPASS_SERVER_SWITCH = "discordsynthesis.bypass.serverswitch";

    /**
     * Bypass advancement logging.
     */
    public static final String BYPASS_ADVANCEMENTS = "discordsynthesis.bypass.advancements";

    /**
     * Bypass whitelist authorization.
     */
    public static final String BYPASS_AUTHORIZATION = "discordsynthesis.bypass.authorization";

    /**
     * Bypass required account linking.
     */
    public static final String BYPASS_REQUIRED_LINKING = "discordsynthesis.bypass.requiredlinking";

    // ========== COMMANDS ==========

    /**
     * Use the connect command.
     */
    public static final String COMMAND_CONNECT = "discordsynthesis.connect";

    /**
     * Use the {@code /discordsynthesis disconnect} command.
     */
    public static final String COMMAND_DISCONNECT = "discordsynthesis.disconnect";

    /**
     * Disconnect other players via {@code /discordsynthesis disconnect}.
     */
    public static final String COMMAND_DISCONNECT_OTHERS = "discordsynthesis.disconnect.others";

    /**
     * Use the report command.
     */
    public static final String COMMAND_REPORT = "discordsynthesis.report";

    /**
     * Use the bug report command.
     */
    public static final String COMMAND_REPORT_BUG = "discordsynthesis.reportbug";

    /**
     * Use the broadcast command.
     */
    public static final String COMMAND_BROADCAST = "discordsynthesis.broadcast";

    /**
     * Use the {@code /ds} command.
     */
    public static final String COMMAND_DS = "discordsynthesis.ds";

    /**
     * Use the {@code /discord} command.
     */
    public static final String COMMAND_DISCORD = "discordsynthesis.discord";

    /**
     * Use the {@code /verify} command for account linking.
     */
    public static final String COMMAND_VERIFY = "discordsynthesis.verify";

    /**
     * Use {@code /discordsynthesis pin} commands.
     */
    public static final String COMMAND_PIN = "discordsynthesis.pin";

    /**
     * View and manage reports.
     */
    public static final String REPORTS_MANAGE = "discordsynthesis.reports.manage";

    /**
     * Access the reports-only command for viewing and managing reports.
     */
    public static final String REPORTS_SEE = "discordsynthesis.seereports";

    /**
     * Override {@link #ANTI_REPORT} players and remove their report cooldown.
     */
    public static final String REPORTS_OVERRIDE = "discordsynthesis.reports.override";

    /**
     * Delete any report.
     */
    public static final String REPORTS_DELETE = "discordsynthesis.reports.delete";

    /**
     * Cannot report other players.
     */
    public static final String ANTI_REPORT = "discordsynthesis.antireport";

    /**
     * Top-level admin permission for all management commands.
     */
    public static final String ADMIN = "discordsynthesis.admin";

    /**
     * Use the {@code /discordsynthesis reload} command.
     */
    public static final String RELOAD = "discordsynthesis.reload";

    /**
     * Access settings.
     */
    public static final String SETTINGS = "discordsynthesis.settings";

    /**
     * Use the {@code /discordsynthesis addrole} command.
     */
    public static final String ADD_ROLE = "discordsynthesis.addrole";

    /**
     * Use the {@code /discordsynthesis removerole} command.
     */
    public static final String REMOVE_ROLE = "discordsynthesis.removerole";

    // ========== CONTROL COMMANDS ==========

    /**
     * Link other players via {@code /discordsynthesis link}.
     */
    public static final String LINK_OTHERS = "discordsynthesis.link.others";

    /**
     * Pause DiscordSynthesis and its modules via {@code /discordsynthesis pause}.
     */
    public static final String PAUSE = "discordsynthesis.pause";

    /**
     * Unpause DiscordSynthesis and its modules via {@code /discordsynthesis unpause}.
     */
    public static final String UNPAUSE = "discordsynthesis.unpause";

    /**
     * Set player statistics via {@code /discordsynthesis stats set}.
     */
    public static final String STATS_SET = "discordsynthesis.stats.set";

    /**
     * Reset player statistics via {@code /discordsynthesis stats reset}.
     */
    public static final String STATS_RESET = "discordsynthesis.stats.reset";

    /**
     * View player statistics.
     */
    public static final String STATS_VIEW = "discordsynthesis.stats.view";

    // ========== GUI PERMISSIONS ==========

    /**
     * Access admin panel GUI.
     */
    public static final String GUI_ADMIN_PANEL = "discordsynthesis.gui.adminpanel";

    /**
     * Access player management GUI.
     */
    public static final String GUI_PLAYER_MANAGEMENT = "discordsynthesis.gui.playermanagement";

    /**
     * Access module control GUI.
     */
    public static final String GUI_MODULE_CONTROL = "discordsynthesis.gui.modulecontrol";

    /**
     * Access statistics dashboard GUI.
     */
    public static final String GUI_STATS_DASHBOARD = "discordsynthesis.gui.statsdashboard";

    /**
     * Access rewards management GUI.
     */
    public static final String GUI_REWARDS_MANAGEMENT = "discordsynthesis.gui.rewardsmanagement";

    /**
     * Access configuration editor GUI.
     */
    public static final String GUI_CONFIG_EDITOR = "discordsynthesis.gui.configeditor";

    // ========== LINKED STATUS ==========

    /**
     * Permission for linked players.
     */
    public static final String LINKED = "discordsynthesis.linked";
}
