/*
 * Handles the admin command "ds" and its subcommands. Each subcommand goes to a private handler
 * that checks a permission, validates the arguments and then acts through the plugin core: the
 * player repository over the database, the Discord bot, the pause manager or the stats tables.
 * execute picks the handler by the first argument, compared case-insensitively. With no arguments
 * a Spigot player gets the admin panel GUI and everyone else gets the help text, as does any
 * unrecognised word. Handlers answer only through MessageBuilder messages to the sender and stop
 * at the first failed check, so later database writes or Discord requests never run on rejected
 * input. Role changes are queued Discord requests whose outcome is reported from callbacks after
 * execute has returned.
 */
package me.nordavio.discordsynthesis.core.commands;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;
import me.nordavio.discordsynthesis.core.PluginType;
import me.nordavio.discordsynthesis.core.api.events.AccountLinkedEvent;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.database.models.PlayerStats;
import me.nordavio.discordsynthesis.core.gui.AdminPanelGUI;
import me.nordavio.discordsynthesis.core.managers.PauseManager;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.DiscordUtil;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.core.util.PlayerRepository;
import me.nordavio.discordsynthesis.core.util.ValidationUtil;

import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.UserSnowflake;

/**
 * Holds no fields, so each invocation works only from the plugin, sender and arguments it is
 * given; helpers such as ConfigUtil and PlayerRepository are created afresh wherever a handler
 * needs them.
 */
public class DSCommand implements IDiscordSynthesisCommand {
    /**
     * The name of the command.
     */
    @Override
    public String getName() {
        // The help and usage strings below spell the command as /ds, so they must change together
        // with this name.
        return "ds";
    }

    /**
     * Executes the command with the specified sender and arguments.
     */
    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        // Built once per call and handed to every handler, so all of them read configured messages
        // and synchronization commands through the same instance.
        ConfigUtil configUtil = new ConfigUtil(plugin);

        // GUI mode: /ds with no arguments for players on Spigot
        if (args.length == 0) {
            // Only a player on a Spigot platform can get the GUI; the console, and players on any
            // other platform type, fall through to the help text below.
            if (sender.isPlayer()) {
                PluginType pluginType = plugin.getCore().getPluginType();
                if (pluginType.equals(PluginType.SPIGOT)) {
                    // Check permission for GUI
                    if (!PermissionGuard.checkPermission(plugin, sender, "discordsynthesis.settings")) {
                        // A failed check ends the call here with no message sent from this class,
                        // and help is not shown as a fallback.
                        return;
                    }

                    // Open the GUI
                    AdminPanelGUI gui = new AdminPanelGUI(plugin);
                    // The return after opening the menu keeps the help text from being sent as
                    // well.
                    gui.openMainMenu(sender);
                    return;
                }
            }
            // For console or non-Spigot platforms, show help message
            sendHelpMessage(plugin, sender, configUtil);
            return;
        }

        // Handle reload command
        if (args[0].equalsIgnoreCase("reload")) {
            // This uses the OrConsole variant rather than the plain check used for the GUI, and
            // every handler below uses the same variant.
            if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.reload")) {
                return;
            }

            // The success text is sent as soon as reload returns; no result from reload is checked
            // here.
            plugin.getCore().reload();

            MessageBuilder.create(plugin)
                    .text(configUtil.messages().getSuccessfullyReloaded())
                    .sendTo(sender);
            return;
        }

        // Handle help command
        if (args[0].equalsIgnoreCase("help")) {
            sendHelpMessage(plugin, sender, configUtil);
            return;
        }

        // Handle addrole command
        if (args[0].equalsIgnoreCase("addrole")) {
            // addrole, removerole, link and status receive the full argument array, so their first
            // real argument is args[1]. pause, unpause, stats and verify, below, get the array
            // with the subcommand word removed.
            handleAddRole(plugin, sender, args, configUtil);
            return;
        }

        // Handle removerole command
        if (args[0].equalsIgnoreCase("removerole")) {
            handleRemoveRole(plugin, sender, args, configUtil);
            return;
        }

        // Handle link command - forcefully link a player to a Discord account
        if (args[0].equalsIgnoreCase("link")) {
            handleLinkOther(plugin, sender, args, configUtil);
            return;
        }

        // Handle status change command
        if (args[0].equalsIgnoreCase("status")) {
            handleStatusChange(plugin, sender, args, configUtil);
            return;
        }

        // Handle pause command
        if (args[0].equalsIgnoreCase("pause")) {
            // Cutting off the subcommand word means "/ds pause chatsync 15m" reaches the handler
            // as ["chatsync", "15m"]. For "/ds pause" alone, copyOfRange(args, 1, 1) yields an
            // empty array, which is how the usage branch is reached.
            handlePauseCommand(plugin, sender, Arrays.copyOfRange(args, 1, args.length), configUtil);
            return;
        }

        // Handle unpause command
        if (args[0].equalsIgnoreCase("unpause")) {
            handleUnpauseCommand(plugin, sender, Arrays.copyOfRange(args, 1, args.length), configUtil);
            return;
        }

        // Handle stats command
        if (args[0].equalsIgnoreCase("stats")) {
            // With the word removed, "/ds stats Steve set messages 5" arrives as ["Steve", "set",
            // "messages", "5"].
            handleStatsCommand(plugin, sender, Arrays.copyOfRange(args, 1, args.length), configUtil);
            return;
        }

        // Handle verify command
        if (args[0].equalsIgnoreCase("verify")) {
            // The stripped array puts verify's player name at args[0], not at args[1] as in link.
            handleVerifyCommand(plugin, sender, Arrays.copyOfRange(args, 1, args.length), configUtil);
            return;
        }

        // An unknown subcommand gets the help message
        sendHelpMessage(plugin, sender, configUtil);
    }

    /**
     * Handles the addrole subcommand - adds a Discord role to a linked player.
     *
     * @param plugin     Plugin instance
     * @param sender     Command sender
     * @param args       Command arguments where args[0]="addrole", args[1]=playerName, args[2]=roleId
     * @param configUtil Configuration utility instance
     */
    private void handleAddRole(IDiscordSynthesis plugin, IDSPlayer sender, String[] args, ConfigUtil configUtil) {
        // Check permission
        if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.addrole")) {
            return;
        }

        // Validate arguments
        if (args.length < 3) {
            // Three elements are needed because args[0] still holds "addrole"; any words after the
            // role ID are ignored.
            MessageBuilder.create(plugin)
                    .text("&cPlease enter player name and role id!")
                    .sendTo(sender);
            return;
        }

        // Positions are fixed: the Minecraft name must come before the role ID, and swapping them
        // fails the name or ID format checks.
        String playerName = args[1];
        String roleId = args[2];

        // Validate inputs
        if (!ValidationUtil.isValidMinecraftUsername(playerName)) {
            MessageBuilder.create(plugin)
                    .text("&cInvalid player name!")
                    .sendTo(sender);
            return;
        }

        // Only the shape of the ID is checked here; whether the role exists is asked of the bot
        // later, after the database lookup.
        if (!ValidationUtil.isValidDiscordId(roleId)) {
            MessageBuilder.create(plugin)
                    .text("&cInvalid role ID format!")
                    .sendTo(sender);
            return;
        }

        // Get Discord ID using repository
        PlayerRepository playerRepo = new PlayerRepository(
                plugin.getCore().getDatabase(),
                plugin.getLogger()
        );
        // The Discord ID is found by name in the stored link records, so an offline player who is
        // linked can still be given a role.
        Optional<String> discordIdOpt = playerRepo.getDiscordIdByName(playerName);

        if (discordIdOpt.isEmpty()) {
            MessageBuilder.create(plugin)
                    .text("&cThat player is not connected!")
                    .sendTo(sender);
            return;
        }

        // The empty case has already returned, so get() cannot throw here.
        String discordID = discordIdOpt.get();

        // Get role from JDA
        Role role = plugin.getCore().getDiscordBot().getRoleById(roleId);
        // A null role gets the "does not exist" message. The request below is sent to the role's
        // own guild, so the role ID also decides which server the member is looked up in.
        if (role == null) {
            MessageBuilder.create(plugin)
                    .text("&cRole does not exist!")
                    .sendTo(sender);
            return;
        }

        // Get user using safe method
        User user = DiscordUtil.getUser(plugin.getCore().getDiscordBot().getBot(), discordID).orElse(null);
        // The User found here only confirms that the stored ID resolves; the request itself is
        // built from the raw ID through UserSnowflake. It is queued, so this method returns before
        // Discord answers, and the sender later receives either the success text or the failure
        // text with the error's message from the queue callbacks.
        if (user == null) {
            MessageBuilder.create(plugin)
                    .text("&cCould not find Discord user!")
                    .sendTo(sender);
            return;
        }

        // Add role asynchronously
        role.getGuild().addRoleToMember(
                UserSnowflake.fromId(discordID),
                role
        ).queue(
                success -> MessageBuilder.create(plugin)
                        .text("&aSuccessfully added role to player!")
                        .sendTo(sender),
                error -> MessageBuilder.create(plugin)
                        .text("&cFailed to add role: " + error.getMessage())
                        .sendTo(sender)
        );
    }

    /**
     * Handles the removerole subcommand - removes a Discord role from a linked player.
     *
     * @param plugin     Plugin instance
     * @param sender     Command sender
     * @param args       Command arguments where args[0]="removerole", args[1]=playerName, args[2]=roleId
     * @param configUtil Configuration utility instance
     */
    private void handleRemoveRole(IDiscordSynthesis plugin, IDSPlayer sender, String[] args, ConfigUtil configUtil) {
        // Check permission
        if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.removerole")) {
            return;
        }

        // Validate arguments
        if (args.length < 3) {
            MessageBuilder.create(plugin)
                    .text("&cPlease enter player name and role id!")
                    .sendTo(sender);
            return;
        }

        // Same order of checks as addrole: permission, argument count, name format, ID format,
        // stored link, role, user. A change to one validation step should be made in both
        // handlers.
        String playerName = args[1];
        String roleId = args[2];

        // Validate inputs
        if (!ValidationUtil.isValidMinecraftUsername(playerName)) {
            MessageBuilder.create(plugin)
                    .text("&cInvalid player name!")
                    .sendTo(sender);
            return;
        }

        if (!ValidationUtil.isValidDiscordId(roleId)) {
            MessageBuilder.create(plugin)
                    .text("&cInvalid role ID format!")
                    .sendTo(sender);
            return;
        }

        // Get Discord ID using repository
        PlayerRepository playerRepo = new PlayerRepository(
                plugin.getCore().getDatabase(),
                plugin.getLogger()
        );
        // As in addrole, the lookup is by name in the stored link records, so the target does not
        // need to be online.
        Optional<String> discordIdOpt = playerRepo.getDiscordIdByName(playerName);

        if (discordIdOpt.isEmpty()) {
            MessageBuilder.create(plugin)
                    .text("&cThat player is not connected!")
                    .sendTo(sender);
            return;
        }

        String discordID = discordIdOpt.get();

        // Get role from JDA
        Role role = plugin.getCore().getDiscordBot().getRoleById(roleId);
        if (role == null) {
            MessageBuilder.create(plugin)
                    .text("&cRole does not exist!")
                    .sendTo(sender);
            return;
        }

        // Get user using safe method
        User user = DiscordUtil.getUser(plugin.getCore().getDiscordBot().getBot(), discordID).orElse(null);
        // The user lookup only gates the request. Removal is queued, and its outcome, including
        // any error message from Discord, reaches the sender through the callbacks after the
        // command has returned.
        if (user == null) {
            MessageBuilder.create(plugin)
                    .text("&cCould not find Discord user!")
                    .sendTo(sender);
            return;
        }

        // Remove role asynchronously
        role.getGuild().removeRoleFromMember(
                UserSnowflake.fromId(discordID),
                role
        ).queue(
                success -> MessageBuilder.create(plugin)
                        .text("&aSuccessfully removed role from player!")
                        .sendTo(sender),
                error -> MessageBuilder.create(plugin)
                        .text("&cFailed to remove role: " + error.getMessage())
                        .sendTo(sender)
        );
    }

    /**
     * Handles the link subcommand - forcefully links a player to a Discord account.
     *
     * @param plugin     Plugin instance
     * @param sender     Command sender
     * @param args       Command arguments where args[0]="link", args[1]=playerName, args[2]=discordID
     * @param configUtil Configuration utility instance
     */
    private void handleLinkOther(IDiscordSynthesis plugin, IDSPlayer sender, String[] args, ConfigUtil configUtil) {
        // Check permission
        if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.link.others")) {
            return;
        }

        // Validate arguments
        if (args.length < 3) {
            // The expected order is player name, then Discord ID, at args[1] and args[2]; fewer
            // arguments get only this usage line.
            MessageBuilder.create(plugin)
                    .text("&cUsage: /ds link <player> <discordID>")
                    .sendTo(sender);
            return;
        }

        String playerName = args[1];
        String discordID = args[2];

        // Validate inputs
        if (!ValidationUtil.isValidMinecraftUsername(playerName)) {
            MessageBuilder.create(plugin)
                    .text("&cInvalid player name!")
                    .sendTo(sender);
            return;
        }

        if (!ValidationUtil.isValidDiscordId(discordID)) {
            MessageBuilder.create(plugin)
                    .text("&cInvalid Discord ID format!")
                    .sendTo(sender);
            return;
        }

        // Get player UUID
        PlayerRepository playerRepo = new PlayerRepository(
                plugin.getCore().getDatabase(),
                plugin.getLogger()
        );

        UUID playerUUID;
        // The same targetPlayer is reused later for the notification, the rewards call and group
        // sync, and each of these is gated on isOnline.
        IDSPlayer targetPlayer = plugin.getPlayer(playerName);

        // If player is online, use their UUID
        if (targetPlayer.isOnline()) {
            // An online player's UUID string is parsed directly, so the database is not consulted
            // for the UUID of someone currently connected.
            playerUUID = UUID.fromString(targetPlayer.getUniqueId());
        } else {
            // Try to get UUID from database
            Optional<UUID> uuidOpt = playerRepo.getUuidFromName(playerName);
            // Offline players are resolved from stored name records, so a name never seen by the
            // server cannot be linked with this command.
            if (uuidOpt.isEmpty()) {
                MessageBuilder.create(plugin)
                        .text("&cPlayer not found! They must have joined the server at least once.")
                        .sendTo(sender);
                return;
            }
            playerUUID = uuidOpt.get();
        }

        // Check if player is already linked
        if (playerRepo.isLinked(playerUUID)) {
            // The already-linked check runs before the Discord lookup and the write, so an
            // existing link is never overwritten here.
            MessageBuilder.create(plugin)
                    .text("&cThat player is already linked! Use /disconnect " + playerName + " first.")
                    .sendTo(sender);
            return;
        }

        // Get Discord user to verify ID is valid
        User user = DiscordUtil.getUser(plugin.getCore().getDiscordBot().getBot(), discordID).orElse(null);
        // Unlike addrole, the User found here is used afterward: its name appears in the admin's
        // success message and in the AccountLinkedEvent.
        if (user == null) {
            MessageBuilder.create(plugin)
                    .text("&cCould not find Discord user with that ID!")
                    .sendTo(sender);
            return;
        }

        // Link the accounts
        if (!playerRepo.linkAccounts(playerUUID, playerName, discordID)) {
            // If the write reports failure, nothing after this point runs: no notification, no
            // rewards, no commands, no group sync and no event.
            MessageBuilder.create(plugin)
                    .text("&cFailed to link accounts. Please check console for errors.")
                    .sendTo(sender);
            return;
        }

        // Success message to admin
        MessageBuilder.create(plugin)
                .text("&aSuccessfully linked &e" + playerName + " &ato Discord user &e" + user.getName())
                .sendTo(sender);

        // Notify the player if online
        if (targetPlayer.isOnline()) {
            MessageBuilder.create(plugin)
                    .text("&aYour account has been linked to Discord by an administrator!")
                    .sendTo(targetPlayer);

            // If rewards module enabled, process immediate rewards
            if (ModuleGuard.isEnabled(plugin, Modules.REWARDS)) {
                // Rewards are processed only when the module is enabled and the target is online,
                // so a player linked while offline gets none from this call.
                plugin.getCore().getRewardsManager().onPlayerLink(targetPlayer);
            }
        }

        // Execute connect commands from config
        for (String command : configUtil.synchronization().getCommands()) {
            // Every "%p%" in a configured command is replaced with the player name, so "give %p%
            // diamond 1" becomes "give Steve diamond 1". Unlike rewards and group sync, these
            // commands run whether or not the player is online.
            String finalCommand = command.replace("%p%", playerName);
            plugin.getCore().getLoggingManager().log("Dispatching command: " + finalCommand);
            plugin.dispatchCommand(finalCommand);
        }

        // Sync groups
        if (targetPlayer.isOnline()) {
            // Group sync needs an online player object, so an offline target is not synced by this
            // command.
            plugin.getCore().getGroupSyncManager().syncPlayer(targetPlayer);
        }

        // The event is built and fired last, after the stored link, the commands and the sync, so
        // listeners see a link that has already been saved.
        final AccountLinkedEvent linkedEvent = new AccountLinkedEvent(
                playerUUID, playerName, discordID, user.getName()
        );
        plugin.getCore().getApiManager().callEvent(linkedEvent);
    }

    /**
     * Handles the verify subcommand - checks if a player's account is connected to Discord.
     *
     * @param plugin     Plugin instance
     * @param sender     Command sender
     * @param args       Command arguments where args[0]=playerName
     * @param configUtil Configuration utility instance
     */
    private void handleVerifyCommand(IDiscordSynthesis plugin, IDSPlayer sender, String[] args, ConfigUtil configUtil) {
        // Check permission
        if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.verify")) {
            return;
        }

        // Validate arguments
        if (args.length < 1) {
            // Because "verify" was removed from the array, a single element is enough to name the
            // player.
            MessageBuilder.create(plugin)
                    .text("&cPlease enter a username!")
                    .sendTo(sender);
            return;
        }

        String playerName = args[0];

        // Validate input
        if (!ValidationUtil.isValidMinecraftUsername(playerName)) {
            MessageBuilder.create(plugin)
                    .text("&cInvalid username format!")
                    .sendTo(sender);
            return;
        }

        // Check if connected using repository
        PlayerRepository playerRepo = new PlayerRepository(
                plugin.getCore().getDatabase(),
                plugin.getLogger()
        );

        Optional<String> discordIDOpt;

        // If player is online, use their UUID directly
        if (plugin.getPlayer(playerName).isOnline()) {
            // An online player is looked up by UUID and an offline one by name; both paths yield
            // an Optional, and only its emptiness decides the reply.
            discordIDOpt = playerRepo.getDiscordId(UUID.fromString(plugin.getPlayer(playerName).getUniqueId()));
        } else {
            // Fallback to database lookup for offline players
            discordIDOpt = playerRepo.getDiscordIdByName(playerName);
        }

        // Only whether an ID exists is reported; the Discord ID itself is never shown to the
        // sender.
        if (discordIDOpt.isEmpty()) {
            MessageBuilder.create(plugin)
                    .text("&cTheir account isn't connected!")
                    .sendTo(sender);
        } else {
            MessageBuilder.create(plugin)
                    .text("&aTheir account is connected!")
                    .sendTo(sender);
        }
    }

    /**
     * Handles the status subcommand - dynamic bot status changes are not supported.
     *
     * @param plugin     Plugin instance
     * @param sender     Command sender
     * @param args       Command arguments
     * @param configUtil Configuration utility instance
     */
    private void handleStatusChange(IDiscordSynthesis plugin, IDSPlayer sender, String[] args, ConfigUtil configUtil) {
        // Check permission
        if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.settings")) {
            return;
        }

        // Validate arguments
        if (args.length < 3) {
            // At least three elements are required: the subcommand word, a status type at args[1],
            // and one or more message words from args[2] on.
            MessageBuilder.create(plugin)
                    .text("&cPlease enter status type and message!")
                    .sendTo(sender);
            return;
        }

        String statusType = args[1];
        StringBuilder statusMessage = new StringBuilder();

        // Build the status message from remaining args
        for (int i = 2; i < args.length; i++) {
            if (i > 2) statusMessage.append(" ");
            statusMessage.append(args[i]);
        }

        String statusText = statusMessage.toString();

        // Dynamic status changes are not supported
        MessageBuilder.create(plugin)
                .text("&cDynamic status changes are not supported with split configs.")
                .sendTo(sender);
    }

    /**
     * Sends the help message to the player.
     *
     * @param plugin     Plugin instance
     * @param sender     Command sender
     * @param configUtil Configuration utility instance
     */
    private void sendHelpMessage(IDiscordSynthesis plugin, IDSPlayer sender, ConfigUtil configUtil) {
        // Every help line is a separate message; the version appears only in the hover text of
        // this first line.
        MessageBuilder.create(plugin)
                .text("&cDiscord&7Synthesis")
                .hover("&cVersion: &6" + plugin.getVersion())
                .sendTo(sender);

        MessageBuilder.create(plugin)
                .text("&cCommands:")
                .hover("&7Here are the commands with description")
                .sendTo(sender);

        PluginType pluginType = plugin.getCore().getPluginType();

        // The GUI entry is listed only on Spigot, which matches the only case in which execute
        // opens the GUI for a bare /ds.
        if (pluginType.equals(PluginType.SPIGOT)) {
            MessageBuilder.create(plugin)
                    .text("&c/ds &7(Hover for information)")
                    .hover("&7Open the Admin Panel GUI")
                    .clickCommandSuggestion("/ds")
                    .sendTo(sender);
        }

        // Entries here are written by hand, so adding or renaming a subcommand in execute also
        // needs an edit to this list.
        MessageBuilder.create(plugin)
                .text("&c/ds reload &7(Hover for information)")
                .hover("&7Reload the plugin configuration")
                .clickCommandSuggestion("/ds reload")
                .sendTo(sender);

        MessageBuilder.create(plugin)
                .text("&c/connect &7or &c/link &7(Hover for information)")
                .hover("&7Connect your Discord account")
                .clickCommandSuggestion("/connect")
                .sendTo(sender);

        MessageBuilder.create(plugin)
                .text("&c/disconnect &7or &c/unlink &7(Hover for information)")
                .hover("&7Disconnect your Discord account")
                .clickCommandSuggestion("/disconnect")
                .sendTo(sender);

        MessageBuilder.create(plugin)
                .text("&c/addrole <username> <roleid> &7(Hover for information)")
                .hover("&7Add role to user")
                .clickCommandSuggestion("/ds addrole")
                .sendTo(sender);

        MessageBuilder.create(plugin)
                .text("&c/removerole <username> <roleid> &7(Hover for information)")
                .hover("&7Remove role from user")
                .clickCommandSuggestion("/ds removerole")
                .sendTo(sender);

        MessageBuilder.create(plugin)
                .text("&c/ds link <username> <discordid> &7(Hover for information)")
                .hover("&7Forcefully link a player to a Discord account")
                .clickCommandSuggestion("/ds link")
                .sendTo(sender);

        MessageBuilder.create(plugin)
                .text("&c/ds verify <username> &7(Hover for information)")
                .hover("&7Check if a player's account is linked")
                .clickCommandSuggestion("/ds verify")
                .sendTo(sender);

        MessageBuilder.create(plugin)
                .text("&c/ds pause <module> [duration] &7(Hover for information)")
                .hover("&7Pause a module temporarily")
                .clickCommandSuggestion("/ds pause")
                .sendTo(sender);

        MessageBuilder.create(plugin)
                .text("&c/ds unpause <module|all> &7(Hover for information)")
                .hover("&7Unpause a module")
                .clickCommandSuggestion("/ds unpause")
                .sendTo(sender);

        MessageBuilder.create(plugin)
                .text("&c/ds stats <player> [set|reset] &7(Hover for information)")
                .hover("&7Manage player placeholder statistics")
                .clickCommandSuggestion("/ds stats")
                .sendTo(sender);
    }

    /**
     * Receives the arguments without the word "pause". It either pauses one module, with an
     * optional duration, or, for "list", prints the current pauses.
     */
    private void handlePauseCommand(IDiscordSynthesis plugin, IDSPlayer sender, String[] args, ConfigUtil configUtil) {
        if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.pause")) {
            return;
        }

        // The core may return no pause manager. The check runs before the arguments are read, so
        // without a manager even the usage text is withheld.
        PauseManager pauseManager = plugin.getCore().getPauseManager();
        if (pauseManager == null) {
            MessageBuilder.create(plugin)
                    .text("&cPause system is not available!")
                    .sendTo(sender);
            return;
        }

        if (args.length < 1) {
            MessageBuilder.create(plugin)
                    .text("&cUsage: /ds pause <module> [duration]")
                    .sendTo(sender);
            // These module names are written out by hand and must match the ids Modules.fromId
            // accepts; the same list appears in the invalid-module replies here and in unpause.
            MessageBuilder.create(plugin)
                    .text("&7Modules: chatsync, commandlog, playerleaveandjoin, deathlog, serverswitch, advancements")
                    .sendTo(sender);
            MessageBuilder.create(plugin)
                    .text("&7Duration examples: 30s, 15m, 2h, 1d")
                    .sendTo(sender);
            MessageBuilder.create(plugin)
                    .text("&7Use /ds pause list to see paused modules")
                    .sendTo(sender);
            return;
        }

        // The name is lowercased before both the "list" test and Modules.fromId, so "ChatSync" and
        // "chatsync" are treated alike. The lowercased form is also echoed in the unpause hint.
        String moduleName = args[0].toLowerCase();

        // "list" is tested before the module lookup, so it always shows the paused modules instead
        // of being read as a module id.
        if (moduleName.equals("list")) {
            listPausedModules(plugin, sender, pauseManager, configUtil);
            return;
        }

        // A null from fromId means the id matched no module, and the sender gets the available
        // names.
        Modules module = Modules.fromId(moduleName);
        if (module == null) {
            MessageBuilder.create(plugin)
                    .text("&cInvalid module! Available modules:")
                    .sendTo(sender);
            MessageBuilder.create(plugin)
                    .text("&7chatsync, commandlog, playerleaveandjoin, deathlog, serverswitch, advancements")
                    .sendTo(sender);
            return;
        }

        // Zero stands for "no duration given" and leads to the indefinite message below.
        long durationSeconds = 0;
        if (args.length >= 2) {
            // Every word after the module is joined with spaces before parsing, so "/ds pause
            // chatsync 1h 30m" passes "1h 30m" to parseDuration. Any negative result is treated as
            // a bad format.
            String durationStr = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            durationSeconds = PauseManager.parseDuration(durationStr);

            if (durationSeconds < 0) {
                MessageBuilder.create(plugin)
                        .text("&cInvalid duration format! Examples: 30s, 15m, 2h, 1d")
                        .sendTo(sender);
                return;
            }
        }

        // A false result is reported as "already paused" and ends the call, so no success message
        // is sent for it.
        boolean paused = pauseManager.pauseModule(module, durationSeconds);

        if (!paused) {
            MessageBuilder.create(plugin)
                    .text("&cModule &e" + module.getDisplayName() + " &cis already paused!")
                    .sendTo(sender);
            return;
        }

        // A positive duration is echoed through formatDuration. Zero gets the indefinite message,
        // followed by the exact unpause command for the module.
        if (durationSeconds > 0) {
            String formattedDuration = PauseManager.formatDuration(durationSeconds);
            MessageBuilder.create(plugin)
                    .text("&aModule &e" + module.getDisplayName() + " &ahas been paused for &e" + formattedDuration)
                    .sendTo(sender);
        } else {
            MessageBuilder.create(plugin)
                    .text("&aModule &e" + module.getDisplayName() + " &ahas been paused indefinitely")
                    .sendTo(sender);
            MessageBuilder.create(plugin)
                    .text("&7Use /ds unpause " + moduleName + " to unpause")
                    .sendTo(sender);
        }
    }

    /**
     * Receives the arguments without the word "unpause", and accepts either one module id or
     * "all", matched case-insensitively.
     */
    private void handleUnpauseCommand(IDiscordSynthesis plugin, IDSPlayer sender, String[] args, ConfigUtil configUtil) {
        if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.unpause")) {
            return;
        }

        // Same availability check as in pause, made before the usage text, so a missing manager
        // always produces this single message.
        PauseManager pauseManager = plugin.getCore().getPauseManager();
        if (pauseManager == null) {
            MessageBuilder.create(plugin)
                    .text("&cPause system is not available!")
                    .sendTo(sender);
            return;
        }

        if (args.length < 1) {
            MessageBuilder.create(plugin)
                    .text("&cUsage: /ds unpause <module|all>")
                    .sendTo(sender);
            MessageBuilder.create(plugin)
                    .text("&7Use 'all' to unpause all modules")
                    .sendTo(sender);
            return;
        }

        String moduleName = args[0].toLowerCase();

        // "all" is handled before the module lookup. The reply uses the count unpauseAll returns,
        // and a count of zero is reported as nothing paused.
        if (moduleName.equals("all")) {
            int count = pauseManager.unpauseAll();

            if (count == 0) {
                MessageBuilder.create(plugin)
                        .text("&7No modules are currently paused")
                        .sendTo(sender);
            } else {
                MessageBuilder.create(plugin)
                        .text("&aUnpaused &e" + count + " &amodule(s)")
                        .sendTo(sender);
            }
            return;
        }

        Modules module = Modules.fromId(moduleName);
        if (module == null) {
            MessageBuilder.create(plugin)
                    .text("&cInvalid module! Available modules:")
                    .sendTo(sender);
            MessageBuilder.create(plugin)
                    .text("&7chatsync, commandlog, playerleaveandjoin, deathlog, serverswitch, advancements")
                    .sendTo(sender);
            return;
        }

        // A false result means the module was not paused, and no success text is sent for it.
        boolean unpaused = pauseManager.unpauseModule(module);

        if (!unpaused) {
            MessageBuilder.create(plugin)
                    .text("&cModule &e" + module.getDisplayName() + " &cis not paused!")
                    .sendTo(sender);
            return;
        }

        MessageBuilder.create(plugin)
                .text("&aModule &e" + module.getDisplayName() + " &ahas been unpaused")
                .sendTo(sender);
    }

    /**
     * Prints a header and then one line per map entry; the order of the lines follows the
     * iteration order of the map getPausedModules returns.
     */
    private void listPausedModules(IDiscordSynthesis plugin, IDSPlayer sender, PauseManager pauseManager, ConfigUtil configUtil) {
        Map<Modules, Long> pausedModules = pauseManager.getPausedModules();

        if (pausedModules.isEmpty()) {
            MessageBuilder.create(plugin)
                    .text("&7No modules are currently paused")
                    .sendTo(sender);
            return;
        }

        MessageBuilder.create(plugin)
                .text("&6Paused Modules:")
                .sendTo(sender);

        for (Map.Entry<Modules, Long> entry : pausedModules.entrySet()) {
            Modules module = entry.getKey();
            long remainingTime = entry.getValue();

            String timeStr;
            // A negative remaining time is shown as "indefinite"; any other value, including zero,
            // is passed to formatDuration.
            if (remainingTime < 0) {
                timeStr = "indefinite";
            } else {
                timeStr = PauseManager.formatDuration(remainingTime);
            }

            MessageBuilder.create(plugin)
                    .text("&e" + module.getDisplayName() + " &7- &f" + timeStr)
                    .sendTo(sender);
        }
    }

    /**
     * Handle /ds stats [player|reset] commands
     */
    private void handleStatsCommand(IDiscordSynthesis plugin, IDSPlayer sender, String[] args, ConfigUtil configUtil) {
        // With nothing after "stats", only the usage lines are sent and the method ends before any
        // database access.
        if (args.length == 0) {
            MessageBuilder.create(plugin)
                    .text("&6Stats Commands:")
                    .sendTo(sender);
            MessageBuilder.create(plugin)
                    .text("&e/ds stats <player> &7- View player stats")
                    .sendTo(sender);
            MessageBuilder.create(plugin)
                    .text("&e/ds stats <player> set <type> <value> &7- Set player stat")
                    .sendTo(sender);
            MessageBuilder.create(plugin)
                    .text("&e/ds stats reset <player|all> &7- Reset player stats")
                    .sendTo(sender);
            return;
        }

        // Handle reset command
        if (args[0].equalsIgnoreCase("reset")) {
            // Reset has its own permission node, checked before the target argument is read.
            if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.stats.reset")) {
                return;
            }

            if (args.length < 2) {
                MessageBuilder.create(plugin)
                        .text(configUtil.messages().getStatsResetUsage())
                        .sendTo(sender);
                return;
            }

            if (args[1].equalsIgnoreCase("all")) {
                // Reset all players (requires confirmation)
                if (args.length < 3 || !args[2].equalsIgnoreCase("confirm")) {
                    // Resetting every player needs the literal word "confirm" as the third
                    // argument, as in "/ds stats reset all confirm". Without it only the
                    // confirmation prompt is sent and nothing is reset.
                    MessageBuilder.create(plugin)
                            .text(configUtil.messages().getStatsResetAllConfirm())
                            .sendTo(sender);
                    return;
                }

                plugin.getCore().getDatabase().resetAllPlayerStats();
                MessageBuilder.create(plugin)
                        .text(configUtil.messages().getStatsResetAllSuccess())
                        .sendTo(sender);
            } else {
                // Reset specific player
                String playerName = args[1];
                // The database returns the UUID as a string. Both null and empty are treated as an
                // unknown name.
                String uuidStr = plugin.getCore().getDatabase().getPlayerUUIDFromName(playerName);

                if (uuidStr == null || uuidStr.isEmpty()) {
                    MessageBuilder.create(plugin)
                            .text(configUtil.messages().getStatsInvalidPlayer())
                            .sendTo(sender);
                    return;
                }

                plugin.getCore().getDatabase().resetPlayerStats(uuidStr);

                MessageBuilder.create(plugin)
                        .text(configUtil.messages().getStatsResetPlayerSuccess())
                        .placeholder("%player%", playerName)
                        .sendTo(sender);
            }
            // Both reset paths end here, so a reset request never goes on to the view or set
            // branches.
            return;
        }

        // Get player by name
        String playerName = args[0];
        // Any first argument other than "reset" is taken as a player name. It is resolved before
        // the view or set permission is checked, so an unknown name gets the invalid-player
        // message first.
        String uuidStr = plugin.getCore().getDatabase().getPlayerUUIDFromName(playerName);

        if (uuidStr == null || uuidStr.isEmpty()) {
            MessageBuilder.create(plugin)
                    .text(configUtil.messages().getStatsInvalidPlayer())
                    .sendTo(sender);
            return;
        }

        // View player stats
        if (args.length == 1) {
            if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.stats.view")) {
                return;
            }

            // Get aggregated stats across all channels
            List<PlayerStats> allStats = plugin.getCore().getDatabase().getAllPlayerStats(uuidStr);
            // Stats are stored in one row per channel, so each counter is summed over all of the
            // player's rows: rows with 4 and 6 messages show 10. An empty list sums to zero for
            // all three.
            int totalMessages = allStats.stream().mapToInt(PlayerStats::getMessagesSent).sum();
            int totalMinutes = allStats.stream().mapToInt(PlayerStats::getMinutesInVoice).sum();
            int totalReactions = allStats.stream().mapToInt(PlayerStats::getReactionsReceived).sum();

            MessageBuilder.create(plugin)
                    .text(configUtil.messages().getStatsViewPlayer())
                    .placeholder("%player%", playerName)
                    .placeholder("%messages%", String.valueOf(totalMessages))
                    .placeholder("%voiceminutes%", String.valueOf(totalMinutes))
                    .placeholder("%reactions%", String.valueOf(totalReactions))
                    .sendTo(sender);
            return;
        }

        // Set player stats
        if (args.length >= 2 && args[1].equalsIgnoreCase("set")) {
            if (!PermissionGuard.checkPermissionOrConsole(plugin, sender, "discordsynthesis.stats.set")) {
                return;
            }

            // Four elements are needed, player, "set", type and value, because the word "stats"
            // was already removed; extra words after the value are ignored.
            if (args.length < 4) {
                MessageBuilder.create(plugin)
                        .text(configUtil.messages().getStatsSetUsage())
                        .sendTo(sender);
                return;
            }

            // The type is lowercased, so "Messages" is accepted; only the three names tested next
            // are valid.
            String statType = args[2].toLowerCase();
            String valueStr = args[3];

            // Validate stat type
            if (!statType.equals("messages") && !statType.equals("voiceminutes") && !statType.equals("reactions")) {
                MessageBuilder.create(plugin)
                        .text(configUtil.messages().getStatsInvalidType())
                        .sendTo(sender);
                return;
            }

            // Validate value
            int value;
            try {
                // parseInt throws NumberFormatException for decimals and for values outside the
                // int range, so "1.5" or "3000000000" get the number-format message. Negative
                // numbers are rejected separately just below.
                value = Integer.parseInt(valueStr);
                if (value < 0) {
                    MessageBuilder.create(plugin)
                            .text("&cValue must be non-negative!")
                            .sendTo(sender);
                    return;
                }
            } catch (NumberFormatException e) {
                MessageBuilder.create(plugin)
                        .text("&cInvalid number format!")
                        .sendTo(sender);
                return;
            }

            // Update stat (using default channel "DEFAULT" as placeholder)
            String channelId = "DEFAULT";

            // Get a valid channel ID from existing stats or use a default
            List<PlayerStats> existingStats = plugin.getCore().getDatabase().getAllPlayerStats(uuidStr);
            // With no stored rows, the value is written under the channel id "DEFAULT"; otherwise
            // it goes to the first row's channel.
            if (!existingStats.isEmpty()) {
                channelId = existingStats.get(0).getChannelID();
            }

            // Example: a player has rows A=5 and B=3 messages. Setting messages to 10 writes A=10
            // here and B=0 in the loop below, so the summed view then shows 10.
            plugin.getCore().getDatabase().updatePlayerStat(uuidStr, channelId, statType, value);
            // The other channels' counts are cleared, so the total over all channels is the value set.
            for (int i = 1; i < existingStats.size(); i++) {
                // The loop starts at index 1 because index 0 already received the new value above.
                plugin.getCore().getDatabase().updatePlayerStat(uuidStr, existingStats.get(i).getChannelID(), statType, 0);
            }

            MessageBuilder.create(plugin)
                    .text(configUtil.messages().getStatsSetSuccess())
                    .placeholder("%player%", playerName)
                    .placeholder("%stat%", statType)
                    .placeholder("%value%", String.valueOf(value))
                    .sendTo(sender);
            return;
        }

        // Invalid usage
        MessageBuilder.create(plugin)
                .text("&cUsage: /ds stats <player> [set <type> <value>]")
                .sendTo(sender);
    }
}
