/*
 * Holds every player- and staff-facing text as a String template with a default: chat sync and
 * webhooks, server and player events, broadcasts, account linking and login authorization, player
 * stats, and the report system in chat, commands, inventory menus and Discord embeds. configlib
 * creates the object through the implicit no-argument constructor, so each initializer below is
 * the text a newly written messages.yml holds. Under its default naming, each field maps to a key
 * of the same name, and every @Comment is written above that key. The class resolves nothing
 * itself: each getter returns the stored string with its %name% placeholders and formatting codes
 * intact. There are no setters, so values arrive only by reflection.
 */
package me.nordavio.discordsynthesis.core.configuration;

import de.exlll.configlib.Comment;
import de.exlll.configlib.Configuration;

/**
 * Every user-facing text, written as messages.yml. Minecraft texts use '&' colour codes;
 * texts sent to Discord use Discord markdown instead. Only String fields: ConfigMigrator copies
 * them by reflection and ConfigJsonSerializer through Gson.
 */
@Configuration
public final class MessagesConfig {

    /**
     * The default wraps %player% in '**' bold markdown because this text goes to Discord; for a
     * player Steve with rank Admin saying hi it reads "[Admin] **Steve**: hi".
     */
    @Comment("Minecraft chat sent to Discord as text. Placeholders: %player%, %rank%, %message%")
    private String minecraftChatFormat = "[%rank%] **%player%**: %message%";
    /**
     * %role_color% sits directly before %role% with no space, so the colour it expands to applies
     * to the role name; after it '&f' switches to white for the display name and '&7' to grey for
     * the colon.
     */
    @Comment("Discord chat shown in Minecraft; must contain %displayname% or %user%. Placeholders: %displayname%, %user%, %id%, %role%, %role_color%, %message%")
    private String discordChatFormat = "&9[Discord] %role_color%%role% &f%displayname%&7: &f%message%";
    @Comment("Shown before a Discord reply in Minecraft. Placeholders: %user%")
    private String replyPrefix = "&7[Reply to @%user%] ";
    /**
     * By the default wording %name% stands for whoever wrote the mention; '&e' colours that name
     * yellow and '&7' makes the rest grey.
     */
    @Comment("Sent to a player mentioned from Discord. Placeholders: %name%")
    private String mentionNotification = "&e%name% &7mentioned you on Discord!";
    private String chatFilterBlocked = "&cYour message was blocked by the chat filter.";
    /**
     * The default is the bare message because webhookNameFormat, defaulting to %player%, already
     * supplies the name Discord shows above a webhook post; %command% is accepted here, unlike in
     * minecraftChatFormat.
     */
    @Comment("Message text sent through webhooks. Placeholders: %player%, %rank%, %message%, %command%")
    private String webhookMessageFormat = "%message%";
    /**
     * Only %player% and %rank% are listed, so a format such as "[%rank%] %player%" would give
     * "[VIP] Steve" for a VIP player named Steve.
     */
    @Comment("Webhook username. Placeholders: %player%, %rank%")
    private String webhookNameFormat = "%player%";
    /**
     * The command sits inside single backticks, Discord's inline-code markdown, so characters such
     * as '*' or '_' in it are shown literally instead of being read as formatting.
     */
    @Comment("Command log sent to Discord. Placeholders: %player%, %rank%, %command%")
    private String commandLogFormat = "[%rank%] **%player%** ran the command: `%command%`";
    /**
     * ':green_circle:' is a Discord emoji shortcode, not a Minecraft code; the join, leave, switch
     * and advancement defaults contain no '&' codes at all, since they are written for Discord.
     */
    @Comment("Placeholders: %player%, %rank%")
    private String joinMessage = ":green_circle: **%player%** joined the server";
    /**
     * Mirrors joinMessage with ':red_circle:'; both take the same two placeholders, so a format
     * written for one works unchanged in the other.
     */
    @Comment("Placeholders: %player%, %rank%")
    private String leaveMessage = ":red_circle: **%player%** left the server";
    /**
     * With %a% as lobby and %b% as survival the default reads ":arrows_counterclockwise: **Steve**
     * switched from **lobby** to **survival**", so swapping the two tokens reverses the direction
     * shown.
     */
    @Comment("Placeholders: %player%, %rank%, %a% (from server), %b% (to server)")
    private String playerSwitchServers = ":arrows_counterclockwise: **%player%** switched from **%a%** to **%b%**";
    /**
     * Only %player% and %advancement% are listed, so unlike the join and leave texts %rank% is not
     * among its placeholders.
     */
    @Comment("Placeholders: %player%, %advancement%")
    private String advancementFormat = ":trophy: **%player%** has made the advancement **%advancement%**";
    /**
     * No placeholders are listed for either status text, so the start and stop defaults are fixed
     * strings, each headed by a Discord emoji shortcode.
     */
    @Comment("Sent to the server status channel; leave empty to send nothing")
    private String serverStartMessage = ":white_check_mark: The server is now online!";
    @Comment("Sent to the server status channel at shutdown")
    private String serverStopMessage = ":octagonal_sign: The server is now offline!";
    /**
     * %server% names the server the broadcast came from; the Discord form shows it, while the
     * Minecraft form below does not list it among its placeholders.
     */
    @Comment("Placeholders: %player%, %server%, %message%")
    private String broadcastFormatDiscord = ":loudspeaker: **Broadcast** from %server%: %message%";
    /**
     * The Minecraft form lists %player% but its default shows only %message%, so the sender's name
     * stays hidden unless %player% is added to the template.
     */
    @Comment("Placeholders: %player%, %message%")
    private String broadcastFormatMinecraft = "&6[Broadcast] &f%message%";
    /**
     * Usage hint for /broadcast given without text; the red '&c' marks it as a refusal, like the
     * other usage texts in this class.
     */
    private String broadcastEnterMessage = "&cPlease enter a message: /broadcast <message>";
    /**
     * The defaults keep green '&a' for confirmations such as this one and successfullyReloaded,
     * and red '&c' for refusals such as noPermission.
     */
    private String successfulBroadcast = "&aYour broadcast has been sent!";
    private String noPermission = "&cYou do not have permission to do that.";
    private String successfullyReloaded = "&aConfiguration reloaded successfully!";
    /**
     * Text of the clickable /discord line; discordLinkHover is its hover tooltip and
     * clickDiscordLink the invite address, so the three are read together.
     */
    private String discordLinkMessage = "&9Click here to join our Discord server!";
    private String discordLinkHover = "&7Open the Discord invite";
    /**
     * Holds a bare address rather than chat text, so its default has no colour codes or
     * placeholders.
     */
    @Comment("Invite URL opened by /discord")
    private String clickDiscordLink = "https://discord.gg/example";
    /**
     * alreadyConnected, successfullyConnected and invalidCode are Minecraft-side linking replies
     * using '&' codes, whereas secretCodeMessage, dmMessage and botDoneMessage below carry no '&'
     * codes.
     */
    private String alreadyConnected = "&cYour account is already linked to Discord.";
    private String successfullyConnected = "&aYour account has been linked to Discord!";
    private String invalidCode = "&cThat code is invalid or has expired.";
    /**
     * %code% appears twice, once in bold and once inside the inline-code command, so every
     * occurrence has to be replaced; for code 4821 the DM reads "Your link code is **4821**. Enter
     * `/connect 4821` in Minecraft to link your account."
     */
    @Comment("Discord DM holding a link code. Placeholders: %code%")
    private String secretCodeMessage = "Your link code is **%code%**. Enter `/connect %code%` in Minecraft to link your account.";
    /**
     * Plain text with no '&' codes or markdown; by its wording it tells a Discord user to look in
     * their direct messages for the code.
     */
    private String dmMessage = "I have sent you a direct message with your code!";
    private String botDoneMessage = "Done!";
    /**
     * The "\n" is a Java newline escape, so the text spans two lines, each opening with its own
     * colour code; %code% fills the /connect hint on the second line.
     */
    @Comment("Placeholders: %code%")
    private String notLinked = "&cYour account is not linked to Discord!\n&7Use &e/connect %code% &7in our Discord server to link it.";
    /**
     * missingRoles and blackListedMessage are both join refusals without placeholders, so neither
     * can name the role that caused the refusal.
     */
    private String missingRoles = "&cYou do not have the Discord roles required to join this server.";
    private String blackListedMessage = "&cYou cannot join: your Discord account has a blacklisted role.";
    /**
     * The login-authorization replies start here; enterCode is the usage reply for /pin without a
     * code, matching the /pin %code% offered in authorizationDiscordMessage.
     */
    private String alreadyLoggedIn = "&cA player with this name is already logged in.";
    private String notAuthorized = "&cThis login must be authorized. Check your Discord direct messages.";
    /**
     * The messages.yml key follows the field name under configlib's default naming, so renaming
     * this field would leave a customised value under the old key unread.
     */
    private String sucessfullyAuthorized = "&aYour login has been authorized. Welcome!";
    private String enterCode = "&cPlease enter your code: /pin <code>";
    /**
     * The default quotes `/pin %code%` in inline code so Discord shows the command verbatim, and
     * it names the buttons by the literal words Allow and Deny rather than through a placeholder.
     */
    @Comment("Discord DM asking to authorize a login. Placeholders: %code%, %date% (and PlaceholderAPI's)")
    private String authorizationDiscordMessage = "Someone is logging in to your Minecraft account (%date%). If this is you, press Allow or enter `/pin %code%` in game; otherwise press Deny.";
    /**
     * These labels are not referenced from authorizationDiscordMessage, so renaming a button here
     * leaves that message still saying Allow or Deny unless it is edited too.
     */
    private String allowText = "Allow";
    private String denyText = "Deny";
    /**
     * For Steve with 120 messages, 45 voice minutes and 8 reactions the values fill the white '&f'
     * slots between grey labels: "Messages: 120 | Voice minutes: 45 | Reactions: 8".
     */
    @Comment("Placeholders: %player%, %messages%, %voiceminutes%, %reactions%")
    private String statsViewPlayer = "&6Stats of &e%player%&6: &7Messages: &f%messages% &7| Voice minutes: &f%voiceminutes% &7| Reactions: &f%reactions%";
    private String statsInvalidPlayer = "&cThat player could not be found.";
    /**
     * The three type words it names match the placeholder names of statsViewPlayer and the choices
     * in statsSetUsage, so adding a stat type means updating all three texts.
     */
    private String statsInvalidType = "&cInvalid stat type. Use messages, voiceminutes or reactions.";
    private String statsSetUsage = "&cUsage: /ds stats <player> set <messages|voiceminutes|reactions> <value>";
    /**
     * %stat% receives the type word and %value% the new number; setting voiceminutes of Steve to
     * 30 gives "Set voiceminutes of Steve to 30."
     */
    @Comment("Placeholders: %player%, %stat%, %value%")
    private String statsSetSuccess = "&aSet &e%stat% &aof &e%player% &ato &e%value%&a.";
    private String statsResetUsage = "&cUsage: /ds stats reset <player|all>";
    /**
     * The command spelled out here, ending in the word confirm, is plain text, so if the reset
     * command's confirmation word changes this text has to change with it.
     */
    private String statsResetAllConfirm = "&cThis resets the stats of every player. Type &e/ds stats reset all confirm &cto continue.";
    private String statsResetAllSuccess = "&aThe stats of all players have been reset.";
    @Comment("Placeholders: %player%")
    private String statsResetPlayerSuccess = "&aThe stats of &e%player% &ahave been reset.";
    /**
     * The /report refusals from here to cannotReportSelf list no placeholders, so none of them can
     * name the player involved.
     */
    private String reportMissingParameters = "&cUsage: /report <player> <reason>";
    private String playerNotOnline = "&cThat player is not online.";
    private String playerNotReportable = "&cThat player cannot be reported.";
    private String cannotReportSelf = "&cYou cannot report yourself.";
    /**
     * %max% is the open-report limit; at 3 the default reads "You already have 3 open reports.
     * Please wait until they are handled."
     */
    @Comment("Placeholders: %max%")
    private String maxReportsReached = "&cYou already have %max% open reports. Please wait until they are handled.";
    private String successfullyReported = "&aThank you! Your report has been sent to the staff.";
    /**
     * With %target% Steve, %count% 5 and %seconds% 300 the default reads "Steve has already been
     * reported 5 times in the last 300 seconds."
     */
    @Comment("Placeholders: %target%, %count%, %seconds%")
    private String targetRateLimitExceeded = "&c%target% has already been reported %count% times in the last %seconds% seconds.";
    /**
     * %remaining% is a separate number from %seconds%: with 2 reports allowed per 60 seconds and
     * 15 seconds left the default reads "You can only make 2 reports every 60 seconds. Try again
     * in 15 seconds."
     */
    @Comment("Placeholders: %max%, %seconds%, %remaining%")
    private String reporterRateLimitExceeded = "&cYou can only make %max% reports every %seconds% seconds. Try again in %remaining% seconds.";
    /**
     * Autocomplete hints carry no '&' codes and keep the angle brackets, which mark them as a
     * value to type rather than a literal word.
     */
    private String reportReasonAutocompleteSuggestion = "<reason>";
    private String bugReportAutocompleteSuggestion = "<description of the bug>";
    @Comment("Placeholders: %id%")
    private String reportNotFound = "&cReport #%id% was not found.";
    /**
     * By wording this covers an id that is not a number, while reportNotFound covers a numeric id
     * with no report, so the two texts split a bad id into those two cases.
     */
    private String reportInvalidId = "&cInvalid report ID. It must be a number.";
    /**
     * %staff% names whoever holds the claim; together the three "already" texts let a refusal say
     * whether the report is claimed, resolved or rejected.
     */
    @Comment("Placeholders: %id%, %staff%")
    private String reportAlreadyClaimed = "&cReport #%id% is already claimed by %staff%.";
    @Comment("Placeholders: %id%")
    private String reportAlreadyResolved = "&cReport #%id% is already resolved.";
    @Comment("Placeholders: %id%")
    private String reportAlreadyRejected = "&cReport #%id% is already rejected.";
    /**
     * reportClaimed speaks about the staff member in the third person, while its Notification twin
     * addresses the reporter as "Your report" and adds %reported%.
     */
    @Comment("Placeholders: %id%, %staff%")
    private String reportClaimed = "&e%staff% &7claimed report &e#%id%&7.";
    @Comment("Placeholders: %id%, %reported%, %staff%")
    private String reportClaimedNotification = "&7Your report &e#%id% &7against &e%reported% &7is being handled by &e%staff%&7.";
    @Comment("Placeholders: %id%, %staff%")
    private String reportUnclaimed = "&e%staff% &7unclaimed report &e#%id%&7.";
    /**
     * Has no placeholders, so it cannot name who holds the claim; reportAlreadyClaimed is the text
     * that does.
     */
    private String canOnlyUnclaimOwnReports = "&cYou can only unclaim reports you claimed yourself.";
    @Comment("Placeholders: %id%, %staff%")
    private String reportResolved = "&a%staff% resolved report #%id%.";
    @Comment("Placeholders: %id%, %reported%, %staff%")
    private String reportResolvedNotification = "&aYour report #%id% against %reported% was resolved by %staff%.";
    /**
     * Holds only %resolution%, with no id or names, so it reads as an extra line next to a
     * resolved-report text rather than a message on its own.
     */
    @Comment("Placeholders: %resolution%")
    private String reportResolutionMessage = "&7Resolution: &f%resolution%";
    @Comment("Placeholders: %id%, %staff%")
    private String reportRejected = "&c%staff% rejected report #%id%.";
    @Comment("Placeholders: %id%, %reported%, %staff%")
    private String reportRejectedNotification = "&cYour report #%id% against %reported% was rejected by %staff%.";
    /**
     * Same pattern as reportResolutionMessage: only %reason%, in white after a grey label.
     */
    @Comment("Placeholders: %reason%")
    private String reportRejectionReason = "&7Reason: &f%reason%";
    @Comment("Placeholders: %id%, %staff%")
    private String reportDeleted = "&c%staff% deleted report #%id%.";
    /**
     * For report 12 on survival the default reads "Sending you to survival for report #12...".
     */
    @Comment("Placeholders: %id%, %server%")
    private String reportTeleporting = "&7Sending you to &e%server% &7for report &e#%id%&7...";
    private String reportAlreadyOnServer = "&cYou are already on the server of this report.";
    private String reportProxyMessagingError = "&cCould not reach the proxy. Please try again later.";
    @Comment("Placeholders: %id%; leave empty to send nothing")
    private String claimingReportProxy = "&7Claiming report &e#%id%&7...";
    @Comment("Placeholders: %id%; leave empty to send nothing")
    private String unclaimingReportProxy = "&7Unclaiming report &e#%id%&7...";
    /**
     * Both prompts ask staff to type their answer in chat; they carry no id, so they do not say
     * which report is waiting for input.
     */
    private String enterReportResolution = "&eType the resolution of this report in chat.";
    private String enterReportRejection = "&eType the reason for rejecting this report in chat.";
    private String noReports = "&7There are no reports.";
    /**
     * %status% is a status word; with "open" the default reads "There are no open reports."
     */
    @Comment("Placeholders: %status%")
    private String noReportsWithStatus = "&7There are no %status% reports.";
    private String noClaimedReports = "&7You have not claimed any reports.";
    /**
     * The header default uses '&8&m', dark grey plus strikethrough, so the dashes render as a
     * solid rule framing the report broadcast; the placeholder list here applies to each of the
     * lines that follow.
     */
    @Comment("New report broadcast to staff. These lines can use %id%, %reporter%, %reported%, %reportcontent%, %server%")
    private String reportChatHeader = "&8&m----------------------------------------";
    private String reportChatTitle = "&c&lNew Report &7(#%id%)";
    private String reportChatReporter = "&7Reporter: &f%reporter%";
    private String reportChatReported = "&7Reported: &f%reported%";
    private String reportChatReason = "&7Reason: &f%reportcontent%";
    private String reportChatServer = "&7Server: &f%server%";
    /**
     * The Teleport and Claim buttons use '&l' bold; their hover texts carry %server% and %id%, so
     * each button says which server or report a click targets.
     */
    private String reportChatTeleportButton = "&a&l[Teleport]";
    @Comment("Placeholders: %server%")
    private String reportChatTeleportHover = "&7Click to go to %server%";
    private String reportChatClaimButton = "&e&l[Claim]";
    @Comment("Placeholders: %id%")
    private String reportChatClaimHover = "&7Click to claim report #%id%";
    /**
     * Each help line pairs a yellow '&e' command with a grey '&7' description;
     * reportCommandHelpBasic and reportCommandHelpGui describe the same menu, listing /reports and
     * /reports gui as equivalents.
     */
    private String reportCommandHelpHeader = "&6&lReports &7- Commands";
    private String reportCommandHelpBasic = "&e/reports &7- Open the reports menu";
    private String reportCommandHelpGui = "&e/reports gui &7- Open the reports menu";
    private String reportCommandHelpList = "&e/reports list &7- List the latest reports";
    private String reportCommandHelpInfo = "&e/reports info <id> &7- Show a report";
    private String reportCommandHelpClaim = "&e/reports claim <id> &7- Claim a report";
    private String reportCommandHelpResolve = "&e/reports resolve <id> <resolution> &7- Resolve a report";
    private String reportCommandHelpReject = "&e/reports reject <id> <reason> &7- Reject a report";
    private String reportCommandHelpTeleport = "&e/reports teleport <id> &7- Go to the server of a report";
    private String reportCommandHelpClaimed = "&e/reports claimed &7- Show the reports you claimed";
    private String reportCommandHelpOpen = "&e/reports open &7- Show open reports";
    private String reportCommandHelpResolved = "&e/reports resolved &7- Show resolved reports";
    /**
     * The usage replies repeat the argument order of the help lines, such as the id before the
     * free resolution text, so a change to a command's arguments has to be carried into both
     * groups.
     */
    private String reportCommandUsageInfo = "&cUsage: /reports info <id>";
    private String reportCommandUsageClaim = "&cUsage: /reports claim <id>";
    private String reportCommandUsageResolve = "&cUsage: /reports resolve <id> <resolution>";
    private String reportCommandUsageReject = "&cUsage: /reports reject <id> <reason>";
    private String reportCommandUsageTeleport = "&cUsage: /reports teleport <id>";
    private String reportCommandListHeader = "&6&lReports:";
    /**
     * %status_color% precedes the bracketed %status%, so the brackets and status word take that
     * colour until '&f' resets to white; with it as '&c', report 7 reads "#7 [Open] Steve reported
     * by Alex on survival".
     */
    @Comment("Placeholders: %id%, %status%, %status_color%, %reporter%, %reported%, %server%")
    private String reportCommandListItem = "&7#%id% %status_color%[%status%] &f%reported% &7reported by &f%reporter% &7on &f%server%";
    /**
     * %count% is how many reports the list left out, so with 15 left out the default reads "...and
     * 15 more. Use /reports to see them all."
     */
    @Comment("Placeholders: %count%")
    private String reportCommandListMore = "&7...and %count% more. Use &e/reports &7to see them all.";
    /**
     * %page% and %total% give the position in a paged menu: the second of five pages shows
     * "Reports (2/5)" in dark grey '&8'.
     */
    @Comment("Placeholders: %page%, %total%")
    private String reportsGuiTitle = "&8Reports (%page%/%total%)";
    @Comment("Placeholders: %status%, %page%, %total%")
    private String reportsByStatusGuiTitle = "&8%status% Reports (%page%/%total%)";
    @Comment("Placeholders: %page%, %total%")
    private String claimedReportsGuiTitle = "&8My Claimed Reports (%page%/%total%)";
    /**
     * Unlike the three list titles above, it has no page placeholders, only the report id.
     */
    @Comment("Placeholders: %id%")
    private String reportDetailsGuiTitle = "&8Report #%id%";
    /**
     * Button labels contain only colour codes and no placeholders, so each can be restyled without
     * touching any other text.
     */
    private String previousPageButtonText = "&ePrevious Page";
    private String nextPageButtonText = "&eNext Page";
    private String allReportsButtonText = "&fAll Reports";
    private String openReportsButtonText = "&cOpen Reports";
    private String claimedReportsButtonText = "&eMy Claimed Reports";
    private String resolvedReportsButtonText = "&aResolved Reports";
    private String backToReportsButtonText = "&cBack to Reports";
    private String backButtonText = "&cBack";
    private String claimReportButtonText = "&6Claim Report";
    private String unclaimReportButtonText = "&7Unclaim Report";
    private String resolveReportButtonText = "&aResolve Report";
    private String rejectReportButtonText = "&cReject Report";
    private String teleportButtonText = "&dTeleport to Server";
    private String deleteButtonText = "&4Delete Report";
    /**
     * The four status words carry no '&' codes, so they display in whatever colour precedes them.
     */
    private String guiStatusOpen = "Open";
    private String guiStatusClaimed = "Claimed";
    private String guiStatusResolved = "Resolved";
    private String guiStatusRejected = "Rejected";
    /**
     * Each status has its own item name format; the defaults differ only in the colour of the id:
     * '&c' open, '&e' claimed, '&a' resolved, '&7' rejected.
     */
    @Comment("Report item names. Placeholders: %id%, %reported%")
    private String openReportItemFormat = "&c#%id% &f%reported%";
    @Comment("Placeholders: %id%, %reported%")
    private String claimedReportItemFormat = "&e#%id% &f%reported%";
    @Comment("Placeholders: %id%, %reported%")
    private String resolvedReportItemFormat = "&a#%id% &f%reported%";
    @Comment("Placeholders: %id%, %reported%")
    private String rejectedReportItemFormat = "&7#%id% &f%reported%";
    /**
     * Open takes no placeholder, while claimed, resolved and rejected take %staff%; the status
     * colours are '&c', '&e', '&a' and '&8', the last differing from the '&7' of
     * rejectedReportItemFormat.
     */
    private String reportItemLoreStatusOpen = "&7Status: &cOpen";
    @Comment("Placeholders: %staff%")
    private String reportItemLoreStatusClaimed = "&7Status: &eClaimed by %staff%";
    @Comment("Placeholders: %staff%")
    private String reportItemLoreStatusResolved = "&7Status: &aResolved by %staff%";
    @Comment("Placeholders: %staff%")
    private String reportItemLoreStatusRejected = "&7Status: &8Rejected by %staff%";
    @Comment("Placeholders: %reporter%")
    private String reportItemLoreReporter = "&7Reporter: &f%reporter%";
    @Comment("Placeholders: %reported%")
    private String reportItemLoreReported = "&7Reported: &f%reported%";
    @Comment("Placeholders: %server%")
    private String reportItemLoreServer = "&7Server: &f%server%";
    @Comment("Placeholders: %reason%")
    private String reportItemLoreReason = "&7Reason: &f%reason%";
    @Comment("Placeholders: %time%")
    private String reportItemLoreCreatedTime = "&7Created: &f%time%";
    /**
     * The only lore line without a placeholder; '&e' sets it apart from the grey label lines above
     * it.
     */
    private String reportItemLoreClickInstruction = "&eClick to view details";
    /**
     * The details-menu texts start here: reportInfoItemName titles the report, the four
     * reportStatusItemName texts name the status item, and its lore adds the handler and either
     * the resolution or the rejection reason.
     */
    @Comment("Placeholders: %id%")
    private String reportInfoItemName = "&6Report #%id%";
    private String reportStatusItemNameOpen = "&cStatus: Open";
    private String reportStatusItemNameClaimed = "&eStatus: Claimed";
    private String reportStatusItemNameResolved = "&aStatus: Resolved";
    private String reportStatusItemNameRejected = "&7Status: Rejected";
    @Comment("Placeholders: %staff%")
    private String reportStatusItemLoreHandledBy = "&7Handled by: &f%staff%";
    @Comment("Placeholders: %resolution%")
    private String reportStatusItemLoreResolution = "&7Resolution: &f%resolution%";
    @Comment("Placeholders: %reason%")
    private String reportStatusItemLoreRejection = "&7Reason: &f%reason%";
    private String playerInfoItemName = "&bReported Player";
    @Comment("Placeholders: %player%")
    private String playerInfoLorePlayer = "&7Player: &f%player%";
    @Comment("Placeholders: %server%")
    private String playerInfoLoreServer = "&7Server: &f%server%";
    @Comment("Placeholders: %count%")
    private String playerInfoLoreReportCount = "&7Total reports: &f%count%";
    @Comment("Placeholders: %recent%")
    private String playerInfoLoreRecentReports = "&7Reports in the last week: &f%recent%";
    /**
     * The value keeps the '&7' grey of the label unless %online% brings its own colour code.
     */
    @Comment("Placeholders: %online%")
    private String playerInfoLoreOnlineStatus = "&7Online: %online%";
    /**
     * Embed texts use Discord markdown and no '&' codes; the title and footer both carry %id%, so
     * report 12 shows "Report #12" above and "Report ID: 12" below.
     */
    @Comment("Discord report embed. Placeholders: %id%")
    private String discordReportEmbedTitle = "Report #%id%";
    @Comment("Placeholders: %reporter%, %reported%, %server%")
    private String discordReportEmbedDescription = "**%reporter%** reported **%reported%** on **%server%**";
    @Comment("Placeholders: %id%")
    private String discordReportEmbedFooter = "Report ID: %id%";
    /**
     * Field names are fixed labels without placeholders, written as the name half of an embed
     * field.
     */
    private String discordReportEmbedReasonFieldName = "Reason";
    private String discordReportEmbedStatusFieldName = "Status";
    /**
     * These embed status words are separate from the guiStatus words, so changing one set leaves
     * the other unchanged.
     */
    private String discordReportEmbedStatusOpen = "Open";
    private String discordReportEmbedStatusClaimed = "Claimed";
    private String discordReportEmbedStatusResolved = "Resolved";
    private String discordReportEmbedStatusRejected = "Rejected";
    /**
     * The Claimed by, Resolved by and Rejected by labels head a staff name, while Resolution and
     * Rejection reason head the text staff entered, like the reportStatusItemLore lines of the
     * menu.
     */
    private String discordReportEmbedClaimedByFieldName = "Claimed by";
    private String discordReportEmbedResolvedByFieldName = "Resolved by";
    private String discordReportEmbedResolutionFieldName = "Resolution";
    private String discordReportEmbedRejectedByFieldName = "Rejected by";
    private String discordReportEmbedRejectionFieldName = "Rejection reason";

    /**
     * Each getter returns the stored template as is, placeholders and '&' codes untouched, so
     * substitution and colour translation are left to the caller.
     */
    public String getMinecraftChatFormat() {
        return minecraftChatFormat;
    }

    public String getDiscordChatFormat() {
        return discordChatFormat;
    }

    public String getReplyPrefix() {
        return replyPrefix;
    }

    public String getMentionNotification() {
        return mentionNotification;
    }

    public String getChatFilterBlocked() {
        return chatFilterBlocked;
    }

    public String getWebhookMessageFormat() {
        return webhookMessageFormat;
    }

    public String getWebhookNameFormat() {
        return webhookNameFormat;
    }

    public String getCommandLogFormat() {
        return commandLogFormat;
    }

    public String getJoinMessage() {
        return joinMessage;
    }

    public String getLeaveMessage() {
        return leaveMessage;
    }

    public String getPlayerSwitchServers() {
        return playerSwitchServers;
    }

    public String getAdvancementFormat() {
        return advancementFormat;
    }

    public String getServerStartMessage() {
        return serverStartMessage;
    }

    public String getServerStopMessage() {
        return serverStopMessage;
    }

    public String getBroadcastFormatDiscord() {
        return broadcastFormatDiscord;
    }

    public String getBroadcastFormatMinecraft() {
        return broadcastFormatMinecraft;
    }

    public String getBroadcastEnterMessage() {
        return broadcastEnterMessage;
    }

    public String getSuccessfulBroadcast() {
        return successfulBroadcast;
    }

    public String getNoPermission() {
        return noPermission;
    }

    public String getSuccessfullyReloaded() {
        return successfullyReloaded;
    }

    public String getDiscordLinkMessage() {
        return discordLinkMessage;
    }

    public String getDiscordLinkHover() {
        return discordLinkHover;
    }

    public String getClickDiscordLink() {
        return clickDiscordLink;
    }

    public String getAlreadyConnected() {
        return alreadyConnected;
    }

    public String getSuccessfullyConnected() {
        return successfullyConnected;
    }

    public String getInvalidCode() {
        return invalidCode;
    }

    public String getSecretCodeMessage() {
        return secretCodeMessage;
    }

    public String getDmMessage() {
        return dmMessage;
    }

    public String getBotDoneMessage() {
        return botDoneMessage;
    }

    public String getNotLinked() {
        return notLinked;
    }

    public String getMissingRoles() {
        return missingRoles;
    }

    public String getBlackListedMessage() {
        return blackListedMessage;
    }

    public String getAlreadyLoggedIn() {
        return alreadyLoggedIn;
    }

    public String getNotAuthorized() {
        return notAuthorized;
    }

    /**
     * The getter keeps its field's spelling, so callers use getSucessfullyAuthorized.
     */
    public String getSucessfullyAuthorized() {
        return sucessfullyAuthorized;
    }

    public String getEnterCode() {
        return enterCode;
    }

    public String getAuthorizationDiscordMessage() {
        return authorizationDiscordMessage;
    }

    public String getAllowText() {
        return allowText;
    }

    public String getDenyText() {
        return denyText;
    }

    public String getStatsViewPlayer() {
        return statsViewPlayer;
    }

    public String getStatsInvalidPlayer() {
        return statsInvalidPlayer;
    }

    public String getStatsInvalidType() {
        return statsInvalidType;
    }

    public String getStatsSetUsage() {
        return statsSetUsage;
    }

    public String getStatsSetSuccess() {
        return statsSetSuccess;
    }

    public String getStatsResetUsage() {
        return statsResetUsage;
    }

    public String getStatsResetAllConfirm() {
        return statsResetAllConfirm;
    }

    public String getStatsResetAllSuccess() {
        return statsResetAllSuccess;
    }

    public String getStatsResetPlayerSuccess() {
        return statsResetPlayerSuccess;
    }

    public String getReportMissingParameters() {
        return reportMissingParameters;
    }

    public String getPlayerNotOnline() {
        return playerNotOnline;
    }

    public String getPlayerNotReportable() {
        return playerNotReportable;
    }

    public String getCannotReportSelf() {
        return cannotReportSelf;
    }

    public String getMaxReportsReached() {
        return maxReportsReached;
    }

    public String getSuccessfullyReported() {
        return successfullyReported;
    }

    public String getTargetRateLimitExceeded() {
        return targetRateLimitExceeded;
    }

    public String getReporterRateLimitExceeded() {
        return reporterRateLimitExceeded;
    }

    public String getReportReasonAutocompleteSuggestion() {
        return reportReasonAutocompleteSuggestion;
    }

    public String getBugReportAutocompleteSuggestion() {
        return bugReportAutocompleteSuggestion;
    }

    public String getReportNotFound() {
        return reportNotFound;
    }

    public String getReportInvalidId() {
        return reportInvalidId;
    }

    public String getReportAlreadyClaimed() {
        return reportAlreadyClaimed;
    }

    public String getReportAlreadyResolved() {
        return reportAlreadyResolved;
    }

    public String getReportAlreadyRejected() {
        return reportAlreadyRejected;
    }

    public String getReportClaimed() {
        return reportClaimed;
    }

    public String getReportClaimedNotification() {
        return reportClaimedNotification;
    }

    public String getReportUnclaimed() {
        return reportUnclaimed;
    }

    public String getCanOnlyUnclaimOwnReports() {
        return canOnlyUnclaimOwnReports;
    }

    public String getReportResolved() {
        return reportResolved;
    }

    public String getReportResolvedNotification() {
        return reportResolvedNotification;
    }

    public String getReportResolutionMessage() {
        return reportResolutionMessage;
    }

    public String getReportRejected() {
        return reportRejected;
    }

    public String getReportRejectedNotification() {
        return reportRejectedNotification;
    }

    public String getReportRejectionReason() {
        return reportRejectionReason;
    }

    public String getReportDeleted() {
        return reportDeleted;
    }

    public String getReportTeleporting() {
        return reportTeleporting;
    }

    public String getReportAlreadyOnServer() {
        return reportAlreadyOnServer;
    }

    public String getReportProxyMessagingError() {
        return reportProxyMessagingError;
    }

    public String getClaimingReportProxy() {
        return claimingReportProxy;
    }

    public String getUnclaimingReportProxy() {
        return unclaimingReportProxy;
    }

    public String getEnterReportResolution() {
        return enterReportResolution;
    }

    public String getEnterReportRejection() {
        return enterReportRejection;
    }

    public String getNoReports() {
        return noReports;
    }

    public String getNoReportsWithStatus() {
        return noReportsWithStatus;
    }

    public String getNoClaimedReports() {
        return noClaimedReports;
    }

    public String getReportChatHeader() {
        return reportChatHeader;
    }

    public String getReportChatTitle() {
        return reportChatTitle;
    }

    public String getReportChatReporter() {
        return reportChatReporter;
    }

    public String getReportChatReported() {
        return reportChatReported;
    }

    public String getReportChatReason() {
        return reportChatReason;
    }

    public String getReportChatServer() {
        return reportChatServer;
    }

    public String getReportChatTeleportButton() {
        return reportChatTeleportButton;
    }

    public String getReportChatTeleportHover() {
        return reportChatTeleportHover;
    }

    public String getReportChatClaimButton() {
        return reportChatClaimButton;
    }

    public String getReportChatClaimHover() {
        return reportChatClaimHover;
    }

    public String getReportCommandHelpHeader() {
        return reportCommandHelpHeader;
    }

    public String getReportCommandHelpBasic() {
        return reportCommandHelpBasic;
    }

    public String getReportCommandHelpGui() {
        return reportCommandHelpGui;
    }

    public String getReportCommandHelpList() {
        return reportCommandHelpList;
    }

    public String getReportCommandHelpInfo() {
        return reportCommandHelpInfo;
    }

    public String getReportCommandHelpClaim() {
        return reportCommandHelpClaim;
    }

    public String getReportCommandHelpResolve() {
        return reportCommandHelpResolve;
    }

    public String getReportCommandHelpReject() {
        return reportCommandHelpReject;
    }

    public String getReportCommandHelpTeleport() {
        return reportCommandHelpTeleport;
    }

    public String getReportCommandHelpClaimed() {
        return reportCommandHelpClaimed;
    }

    public String getReportCommandHelpOpen() {
        return reportCommandHelpOpen;
    }

    public String getReportCommandHelpResolved() {
        return reportCommandHelpResolved;
    }

    public String getReportCommandUsageInfo() {
        return reportCommandUsageInfo;
    }

    public String getReportCommandUsageClaim() {
        return reportCommandUsageClaim;
    }

    public String getReportCommandUsageResolve() {
        return reportCommandUsageResolve;
    }

    public String getReportCommandUsageReject() {
        return reportCommandUsageReject;
    }

    public String getReportCommandUsageTeleport() {
        return reportCommandUsageTeleport;
    }

    public String getReportCommandListHeader() {
        return reportCommandListHeader;
    }

    public String getReportCommandListItem() {
        return reportCommandListItem;
    }

    public String getReportCommandListMore() {
        return reportCommandListMore;
    }

    /**
     * Menu titles come back with %page% and %total% still in them, so a caller has to fill both
     * before showing the title.
     */
    public String getReportsGuiTitle() {
        return reportsGuiTitle;
    }

    public String getReportsByStatusGuiTitle() {
        return reportsByStatusGuiTitle;
    }

    public String getClaimedReportsGuiTitle() {
        return claimedReportsGuiTitle;
    }

    public String getReportDetailsGuiTitle() {
        return reportDetailsGuiTitle;
    }

    public String getPreviousPageButtonText() {
        return previousPageButtonText;
    }

    public String getNextPageButtonText() {
        return nextPageButtonText;
    }

    public String getAllReportsButtonText() {
        return allReportsButtonText;
    }

    public String getOpenReportsButtonText() {
        return openReportsButtonText;
    }

    public String getClaimedReportsButtonText() {
        return claimedReportsButtonText;
    }

    public String getResolvedReportsButtonText() {
        return resolvedReportsButtonText;
    }

    public String getBackToReportsButtonText() {
        return backToReportsButtonText;
    }

    public String getBackButtonText() {
        return backButtonText;
    }

    public String getClaimReportButtonText() {
        return claimReportButtonText;
    }

    public String getUnclaimReportButtonText() {
        return unclaimReportButtonText;
    }

    public String getResolveReportButtonText() {
        return resolveReportButtonText;
    }

    public String getRejectReportButtonText() {
        return rejectReportButtonText;
    }

    public String getTeleportButtonText() {
        return teleportButtonText;
    }

    public String getDeleteButtonText() {
        return deleteButtonText;
    }

    public String getGuiStatusOpen() {
        return guiStatusOpen;
    }

    public String getGuiStatusClaimed() {
        return guiStatusClaimed;
    }

    public String getGuiStatusResolved() {
        return guiStatusResolved;
    }

    public String getGuiStatusRejected() {
        return guiStatusRejected;
    }

    public String getOpenReportItemFormat() {
        return openReportItemFormat;
    }

    public String getClaimedReportItemFormat() {
        return claimedReportItemFormat;
    }

    public String getResolvedReportItemFormat() {
        return resolvedReportItemFormat;
    }

    public String getRejectedReportItemFormat() {
        return rejectedReportItemFormat;
    }

    public String getReportItemLoreStatusOpen() {
        return reportItemLoreStatusOpen;
    }

    public String getReportItemLoreStatusClaimed() {
        return reportItemLoreStatusClaimed;
    }

    public String getReportItemLoreStatusResolved() {
        return reportItemLoreStatusResolved;
    }

    public String getReportItemLoreStatusRejected() {
        return reportItemLoreStatusRejected;
    }

    public String getReportItemLoreReporter() {
        return reportItemLoreReporter;
    }

    public String getReportItemLoreReported() {
        return reportItemLoreReported;
    }

    public String getReportItemLoreServer() {
        return reportItemLoreServer;
    }

    public String getReportItemLoreReason() {
        return reportItemLoreReason;
    }

    public String getReportItemLoreCreatedTime() {
        return reportItemLoreCreatedTime;
    }

    public String getReportItemLoreClickInstruction() {
        return reportItemLoreClickInstruction;
    }

    public String getReportInfoItemName() {
        return reportInfoItemName;
    }

    public String getReportStatusItemNameOpen() {
        return reportStatusItemNameOpen;
    }

    public String getReportStatusItemNameClaimed() {
        return reportStatusItemNameClaimed;
    }

    public String getReportStatusItemNameResolved() {
        return reportStatusItemNameResolved;
    }

    public String getReportStatusItemNameRejected() {
        return reportStatusItemNameRejected;
    }

    public String getReportStatusItemLoreHandledBy() {
        return reportStatusItemLoreHandledBy;
    }

    public String getReportStatusItemLoreResolution() {
        return reportStatusItemLoreResolution;
    }

    public String getReportStatusItemLoreRejection() {
        return reportStatusItemLoreRejection;
    }

    public String getPlayerInfoItemName() {
        return playerInfoItemName;
    }

    public String getPlayerInfoLorePlayer() {
        return playerInfoLorePlayer;
    }

    public String getPlayerInfoLoreServer() {
        return playerInfoLoreServer;
    }

    public String getPlayerInfoLoreReportCount() {
        return playerInfoLoreReportCount;
    }

    public String getPlayerInfoLoreRecentReports() {
        return playerInfoLoreRecentReports;
    }

    public String getPlayerInfoLoreOnlineStatus() {
        return playerInfoLoreOnlineStatus;
    }

    public String getDiscordReportEmbedTitle() {
        return discordReportEmbedTitle;
    }

    public String getDiscordReportEmbedDescription() {
        return discordReportEmbedDescription;
    }

    public String getDiscordReportEmbedFooter() {
        return discordReportEmbedFooter;
    }

    public String getDiscordReportEmbedReasonFieldName() {
        return discordReportEmbedReasonFieldName;
    }

    public String getDiscordReportEmbedStatusFieldName() {
        return discordReportEmbedStatusFieldName;
    }

    public String getDiscordReportEmbedStatusOpen() {
        return discordReportEmbedStatusOpen;
    }

    public String getDiscordReportEmbedStatusClaimed() {
        return discordReportEmbedStatusClaimed;
    }

    public String getDiscordReportEmbedStatusResolved() {
        return discordReportEmbedStatusResolved;
    }

    public String getDiscordReportEmbedStatusRejected() {
        return discordReportEmbedStatusRejected;
    }

    public String getDiscordReportEmbedClaimedByFieldName() {
        return discordReportEmbedClaimedByFieldName;
    }

    public String getDiscordReportEmbedResolvedByFieldName() {
        return discordReportEmbedResolvedByFieldName;
    }

    public String getDiscordReportEmbedResolutionFieldName() {
        return discordReportEmbedResolutionFieldName;
    }

    public String getDiscordReportEmbedRejectedByFieldName() {
        return discordReportEmbedRejectedByFieldName;
    }

    /**
     * The class has no lookup by key, so a new message needs both a field with a default above and
     * its own getter here.
     */
    public String getDiscordReportEmbedRejectionFieldName() {
        return discordReportEmbedRejectionFieldName;
    }
}
