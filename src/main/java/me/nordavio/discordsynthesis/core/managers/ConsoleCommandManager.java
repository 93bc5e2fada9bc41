package me.nordavio.discordsynthesis.core.managers;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

/**
 * Manages Discord Console commands with security checks and lifecycle management.
 *
 * <p>This manager provides:</p>
 * <ul>
 *   <li>Lifecycle management (initialize, shutdown, reload)</li>
 *   <li>Role-based permission validation</li>
 *   <li>Audit logging</li>
 *   <li>Command filtering by blacklist or whitelist</li>
 *   <li>No static state dependencies</li>
 * </ul>
 */
public class ConsoleCommandManager implements Lifecycle {

    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;
    private final DateTimeFormatter timestampFormatter;

    // Security and filtering
    private List<Pattern> blacklistPatterns;
    private List<Pattern> whitelistPatterns;

    private boolean initialized = false;

    public ConsoleCommandManager(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
        this.timestampFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(ZoneId.systemDefault());
    }

    @Override
    public void initialize() {
        if (initialized) {
            return;
        }
        compileFilterPatterns();
        plugin.logConsole(plugin.colorCode("&aConsoleCommandManager initialized"));
        initialized = true;
    }

    @Override
    public void shutdown() {
        if (blacklistPatterns != null) {
            blacklistPatterns.clear();
        }
        if (whitelistPatterns != null) {
            whitelistPatterns.clear();
        }
        initialized = false;
    }

    @Override
    public void reload() {
        compileFilterPatterns();
        plugin.logConsole(plugin.colorCode("&aConsoleCommandManager reloaded"));
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Execute a command from Discord channel after security checks.
     *
     * @param user The Discord user executing the command
     * @param command The command to execute
     * @param channel The Discord channel where the command was issued
     */
    public void executeConsoleCommand(User user, String command, TextChannel channel) {
        // Every early return here is silent: no feedback to the channel and no audit entry, so a
        // disabled module or disabled execution looks to the user like the bot ignored the
        // message.
        if (!ModuleGuard.isEnabled(plugin, Modules.CONSOLE)) return;
        if (!config.features().getConsole().isEnableCommandExecution()) {
            return;
        }

        // complete() blocks the calling thread until Discord answers the member lookup, so this
        // method must not run where blocking is forbidden.
        Member member = channel.getGuild().retrieveMember(user).complete();
        if (member == null) {
            return;
        }

        // Validate permissions
        if (!canExecuteCommand(member, command)) {
            sendFeedback(channel, "❌ **Permission Denied**\nYou don't have permission to execute this command.");
            logAudit(user, command, "DENIED", "Insufficient permissions");
            return;
        }

        // Validate command
        if (!isCommandAllowed(command)) {
            sendFeedback(channel, "❌ **Command Blocked**\nThis command is not allowed.");
            logAudit(user, command, "BLOCKED", "Command in blacklist or not in whitelist");
            return;
        }

        // Execute command
        plugin.getCore().getLoggingManager().log("Console command from Discord: " + user.getAsTag() + " -> " + command);
        // The EXECUTING entry is written before dispatch so the audit trail records the attempt
        // even if dispatchCommand throws and SUCCESS is never reached.
        logAudit(user, command, "EXECUTING", "Command passed security checks");
        plugin.dispatchCommand(command);

        if (config.features().getConsole().isSendCommandFeedback()) {
            sendFeedback(channel, "✅ **Command Executed**\n`" + command + "`");
        }

        // SUCCESS only means dispatchCommand returned without throwing; the command's own result
        // is not inspected.
        logAudit(user, command, "SUCCESS", "Command executed successfully");
    }

    /**
     * Check if the member can execute commands based on roles.
     *
     * @param member The Discord member
     * @param command The command to check
     * @return true if allowed, false otherwise
     */
    public boolean canExecuteCommand(Member member, String command) {
        Set<String> allowedRoles = config.features().getConsole().getAllowedRoles();

        // An empty or missing role set denies everyone, so execution stays closed until roles are
        // configured.
        if (allowedRoles == null || allowedRoles.isEmpty()) {
            return false;
        }

        for (Role role : member.getRoles()) {
            // Roles are matched by ID string, not by name, so the configured set must hold role
            // IDs.
            if (allowedRoles.contains(role.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if command is allowed based on filters.
     *
     * @param command The command to check
     * @return true if allowed, false otherwise
     */
    public boolean isCommandAllowed(String command) {
        // Patterns are built from lowercased entries, so the command is lowercased too; "STOP" and
        // "stop" match the same filters.
        String normalized = command.trim().toLowerCase();

        // Whitelist mode ignores the blacklist entirely.
        if (config.features().getConsole().isUseWhitelist()) {
            // In whitelist mode an empty whitelist blocks every command, while an empty blacklist
            // below allows every command.
            if (whitelistPatterns == null || whitelistPatterns.isEmpty()) {
                return false;
            }
            // matches() requires the whole command to fit, so a whitelist entry "list" does not
            // allow "list all" unless written "list *" or "list*".
            return whitelistPatterns.stream().anyMatch(pattern -> pattern.matcher(normalized).matches());
        }

        if (blacklistPatterns == null || blacklistPatterns.isEmpty()) {
            return true;
        }

        return blacklistPatterns.stream().noneMatch(pattern -> pattern.matcher(normalized).matches());
    }

    /**
     * Send feedback with error handling.
     */
    private void sendFeedback(TextChannel channel, String message) {
        try {
            // queue() sends asynchronously; send failures arrive in the error callback, and the
            // catch only covers exceptions thrown while building or queuing the request.
            channel.sendMessage(message).queue(
                success -> {},
                error -> plugin.getCore().getLoggingManager().log("Failed to send command feedback: " + error.getMessage())
            );
        } catch (Exception e) {
            plugin.getCore().getLoggingManager().log("Error sending feedback: " + e.getMessage());
        }
    }

    /**
     * Log command execution for audit purposes.
     *
     * @param user The Discord user
     * @param command The command
     * @param status The execution status (SUCCESS, EXECUTING, DENIED, BLOCKED, FAILED)
     * @param details Additional details
     */
    private void logAudit(User user, String command, String status, String details) {
        if (!config.features().getConsole().isEnableAuditLog()) {
            return;
        }

        String auditChannelId = config.features().getConsole().getAuditChannelId();
        // "[ID]" is treated the same as an unset channel, so an unedited config value disables
        // audit messages instead of sending to a bogus ID.
        if (auditChannelId == null || auditChannelId.isEmpty() || auditChannelId.equals("[ID]")) {
            return;
        }

        String timestamp = timestampFormatter.format(Instant.now());
        String statusEmoji = getStatusEmoji(status);

        String auditMessage = String.format(
            "%s **Console Command Audit**\n" +
            "**Time:** %s\n" +
            "**User:** %s (%s)\n" +
            "**Command:** `%s`\n" +
            "**Status:** %s\n" +
            "**Details:** %s",
            statusEmoji, timestamp, user.getAsTag(), user.getId(), command, status, details
        );

        plugin.getCore().getDiscordBot().sendMessageAsync(auditChannelId, auditMessage);
    }

    /**
     * Get emoji for status.
     */
    private String getStatusEmoji(String status) {
        // Unknown statuses fall back to the info emoji rather than failing.
        return switch (status.toUpperCase()) {
            case "SUCCESS" -> "✅";
            case "EXECUTING" -> "⚙️";
            case "DENIED" -> "❌";
            case "BLOCKED" -> "🚫";
            case "FAILED" -> "⚠️";
            default -> "ℹ️";
        };
    }

    /**
     * Compile wildcard filter patterns into regex for efficient matching.
     */
    private void compileFilterPatterns() {
        // Compile blacklist
        Set<String> blacklisted = config.features().getConsole().getBlacklistedCommands();
        // Null and empty sets both leave the list null, which isCommandAllowed treats as "no
        // filter entries".
        if (blacklisted != null && !blacklisted.isEmpty()) {
            // Patterns are rebuilt into new lists, so reload fully replaces old entries rather
            // than adding to them.
            blacklistPatterns = blacklisted.stream()
                    .map(this::commandToPattern)
                    .collect(Collectors.toList());
        } else {
            blacklistPatterns = null;
        }

        // Compile whitelist
        Set<String> whitelisted = config.features().getConsole().getWhitelistedCommands();
        if (whitelisted != null && !whitelisted.isEmpty()) {
            whitelistPatterns = whitelisted.stream()
                    .map(this::commandToPattern)
                    .collect(Collectors.toList());
        } else {
            whitelistPatterns = null;
        }
    }

    /**
     * Convert a command entry to a regex pattern.
     *
     * <p>Supports:</p>
     * <ul>
     *   <li>Exact match: {@code "stop"} -> matches "stop" exactly</li>
     *   <li>Wildcards: {@code "ban *"} -> matches "ban player", "ban anyone123", etc.</li>
     *   <li>Surrounding wildcards: {@code "*admin*"} -> matches "admin user", "deadmin", etc.</li>
     * </ul>
     *
     * @param entry The command string (may contain wildcards)
     * @return Compiled regex pattern
     */
    private Pattern commandToPattern(String entry) {
        // Normalize the entry to lowercase for case-insensitive matching
        String normalized = entry.trim().toLowerCase();

        // Split by wildcard character and quote each literal segment so characters
        // like +, (, [, etc. are treated as literals rather than regex operators.
        String[] segments = normalized.split("\\*", -1);
        StringBuilder patternBuilder = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            // Empty segments come from leading, trailing or doubled asterisks; skipping them
            // avoids quoting an empty string, and the ".*" between them still applies. Example:
            // "*admin*" splits into ["", "admin", ""] and becomes .*\Qadmin\E.*.
            if (!segments[i].isEmpty()) {
                patternBuilder.append(Pattern.quote(segments[i]));
            }
            // A ".*" goes between segments only, so N asterisks give exactly N ".*" and an entry
            // without "*" becomes a plain quoted literal.
            if (i < segments.length - 1) {
                // Not the last segment
                patternBuilder.append(".*");
            }
        }

        return Pattern.compile(patternBuilder.toString());
    }
}
