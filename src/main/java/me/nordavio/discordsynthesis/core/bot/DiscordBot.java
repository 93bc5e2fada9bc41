/*
 * Connects the bot account to Discord at construction time, registers slash commands and event
 * listeners, and then serves the rest of the plugin as a gateway for sending channel messages,
 * embeds and webhook posts and for looking up guilds, channels, roles and users. The constructor
 * blocks until JDA is ready and the guilds report in, or until the guild wait times out. Only
 * after that does it set the bot presence, register slash commands (built-in and config-defined)
 * and attach the listeners. The JDA instance in `bot` is the shared state every later method
 * depends on. It stays null in proxy mode or after a failed start, so most lookups and sends check
 * for null or connection first and quietly do nothing.
 */
package me.nordavio.discordsynthesis.core.bot;

import club.minnced.discord.webhook.WebhookClient;
import club.minnced.discord.webhook.send.WebhookMessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.bot.listeners.DiscordBanListener;
import me.nordavio.discordsynthesis.core.configuration.ConfigRoot.CommandResponseType;
import me.nordavio.discordsynthesis.core.configuration.ConfigRoot.CustomCommand;
import me.nordavio.discordsynthesis.core.configuration.ConfigRoot.CustomCommandParameter;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.discord.SlashCommandRegistry;
import me.nordavio.discordsynthesis.core.discord.SlashCommandRegistry.SlashCommandBuilder;
import me.nordavio.discordsynthesis.core.managers.PresenceManager;
import me.nordavio.discordsynthesis.core.models.VerificationData;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PlaceholderEngine;
import me.nordavio.discordsynthesis.core.util.SecureCodeGenerator;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.OnlineStatus;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.UserSnowflake;
import net.dv8tion.jda.api.entities.channel.concrete.NewsChannel;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.entities.channel.concrete.ThreadChannel;
import net.dv8tion.jda.api.entities.channel.concrete.VoiceChannel;
import net.dv8tion.jda.api.entities.channel.middleman.GuildMessageChannel;
import net.dv8tion.jda.api.events.guild.GuildReadyEvent;
import net.dv8tion.jda.api.events.guild.voice.GuildVoiceUpdateEvent;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.events.session.ReadyEvent;
import net.dv8tion.jda.api.events.session.SessionRecreateEvent;
import net.dv8tion.jda.api.exceptions.ErrorResponseException;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.utils.FileUpload;
import net.dv8tion.jda.api.utils.MemberCachePolicy;
import net.dv8tion.jda.api.utils.messages.MessageCreateBuilder;

public class DiscordBot {
	private final IDiscordSynthesis plugin;
	private final ConfigUtil config;
	/**
	 * Null in proxy mode, when the token is missing, or when the connection attempt threw;
	 * getGuilds, isConnected and the lookup helpers check for this.
	 */
	private JDA bot;
	/**
	 * Starts at count 1; GuildReadyListener counts it down once every guild has fired a ready
	 * event, and waitForGuildsReady waits on it.
	 */
	private CountDownLatch guildsReadyLatch;
	private SlashCommandRegistry slashCommandRegistry;
	/**
	 * The listener references are kept in fields so that shutdown can detach them before the JDA
	 * instance is stopped.
	 */
	private BotEventListener botEventListener;
	private MessageCreateEventListener messageCreateEventListener;
	private UserRoleAddedListener userRoleAddedListener;
	private UserRoleRemovedListener userRoleRemovedListener;
	private GuildReadyListener guildReadyListener;

	public DiscordBot(IDiscordSynthesis plugin) {
		this.plugin = plugin;
		this.config = new ConfigUtil(plugin);

		// In proxy mode no bot is created at all, so `bot` stays null and every guarded method
		// below returns early or returns an empty result.
		if (config.core().isProxyMode()) {
			return;
		}

		String botToken = config.core().getBotToken();

		// A missing or whitespace-only token disables the plugin right away instead of letting
		// JDABuilder fail later with a less readable error.
		if (botToken == null || botToken.trim().isEmpty()) {
			plugin.logConsole(plugin.colorCode("&c--- DISCORDSYNTHESIS CONFIGURATION REQUIRED ---"));
			plugin.logConsole(plugin.colorCode("&cDiscordSynthesis is not configured!"));
			plugin.logConsole(plugin.colorCode("&cPlease set a valid Discord bot token in the configuration."));
			plugin.logConsole(plugin.colorCode("&c"));
			plugin.logConsole(plugin.colorCode("&cConfiguration file: plugins/DiscordSynthesis/config/core.yml"));
			plugin.logConsole(plugin.colorCode("&c"));
			plugin.logConsole(plugin.colorCode("&cTo get a bot token:"));
			plugin.logConsole(plugin.colorCode("&c1. Go to https://discord.com/developers/applications"));
			plugin.logConsole(plugin.colorCode("&c2. Create a new application or select existing"));
			plugin.logConsole(plugin.colorCode("&c3. Go to the 'Bot' section"));
			plugin.logConsole(plugin.colorCode("&c4. Copy the token and paste it in the config"));
			plugin.logConsole(plugin.colorCode("&c"));
			plugin.logConsole(plugin.colorCode("&cExample:"));
			plugin.logConsole(plugin.colorCode("&c  botToken: 'YOUR_BOT_TOKEN_HERE'"));
			plugin.logConsole(plugin.colorCode("&c"));
			plugin.logConsole(plugin.colorCode("&c--- PLUGIN DISABLED ---"));
			plugin.disablePlugin();
			return;
		}

		try {
			// The latch is created before the listener can fire, so onGuildReady always counts
			// down an existing latch.
			guildsReadyLatch = new CountDownLatch(1);
			// MESSAGE_CONTENT lets the message listeners read message text, and GUILD_MEMBERS
			// together with MemberCachePolicy.ALL keeps every member cached so lookups by ID can
			// be answered without a REST call.
			this.bot = JDABuilder.createDefault(botToken).enableIntents(GatewayIntent.GUILD_MESSAGES,
					GatewayIntent.MESSAGE_CONTENT, GatewayIntent.GUILD_MEMBERS, GatewayIntent.GUILD_VOICE_STATES,
					GatewayIntent.GUILD_PRESENCES).setMemberCachePolicy(MemberCachePolicy.ALL).build();
			guildReadyListener = new GuildReadyListener();
			bot.addEventListener(guildReadyListener);
			// awaitReady blocks the constructing thread until JDA finishes logging in. The extra
			// guild wait after it gives up to 15 seconds for every guild's ready event. Any
			// exception here, including a rejected token, is treated as a failed connection and
			// disables the plugin.
			bot.awaitReady();
			waitForGuildsReady();
		} catch (Exception e) {
			plugin.logConsole(plugin.colorCode("&cFailed to connect to Discord! Please check your bot token."));
			plugin.logConsole(plugin.colorCode("&cError: " + e.getMessage()));
			plugin.logConsole(plugin.colorCode("&cMake sure the token is correct and the bot has proper permissions."));
			plugin.disablePlugin();
			return;
		}

		// When presence cycling is on, PresenceManager owns the presence and the repeating task
		// only refreshes stats. Otherwise the fixed status is set once now and then reapplied on
		// each run, so the player counts in it stay current.
		if (config.core().isChangeBotStatus()) {
			if (config.core().getBot().isEnablePresenceCycling()) {
				PresenceManager presenceManager = new PresenceManager(plugin, bot);
				plugin.getCore().getManagerRegistry().setPresenceManager(presenceManager);
				presenceManager.initialize();

				plugin.scheduleRepeatingTask(() -> {
					if (plugin.getCore().getStatsManager() != null) {
						plugin.getCore().getStatsManager().updateStats();
					}
				}, 10L);
			} else {
				updateStatus();
				plugin.scheduleRepeatingTask(() -> {
					updateStatus();
					if (plugin.getCore().getStatsManager() != null) {
						plugin.getCore().getStatsManager().updateStats();
					}
				}, 10L);
			}
		}

		// Commands are collected into the registry before registerWithDiscord pushes them. The
		// registry is also added as a listener below so it can dispatch incoming slash
		// interactions to the handlers.
		slashCommandRegistry = new SlashCommandRegistry(plugin);
		registerSlashCommands();
		slashCommandRegistry.registerWithDiscord(bot);

		botEventListener = new BotEventListener();
		messageCreateEventListener = new MessageCreateEventListener(plugin);
		userRoleAddedListener = new UserRoleAddedListener(plugin);
		userRoleRemovedListener = new UserRoleRemovedListener(plugin);
		MessageUpdateListener messageUpdateListener = new MessageUpdateListener(plugin);

		bot.addEventListener(botEventListener);
		bot.addEventListener(messageCreateEventListener);
		bot.addEventListener(userRoleAddedListener);
		bot.addEventListener(userRoleRemovedListener);
		bot.addEventListener(messageUpdateListener);
		bot.addEventListener(slashCommandRegistry);

		// The ban listener is attached only when the ban-sync module is enabled at startup;
		// turning the module on later has no effect until the bot is rebuilt.
		if (ModuleGuard.isEnabled(plugin, Modules.BAN_SYNC)) {
			bot.addEventListener(new DiscordBanListener(plugin));
		}

		plugin.logConsole(plugin.colorCode(
				"&aInvite link for your Discord Synthesis bot: " + bot.getInviteUrl(Permission.ADMINISTRATOR)));
	}

	/**
	 * Builds the presence from configuration. The status key is lower-cased, and an unrecognised
	 * key maps to UNKNOWN, which is replaced by ONLINE. The status text has %players%,
	 * %maxplayers% and %server% substituted. Example: text "%players%/%maxplayers%" with 3 of 20
	 * players and type id 2 gives a listening activity reading "3/20".
	 */
	private void updateStatus() {
		OnlineStatus status = OnlineStatus.fromKey(config.core().getActivityStatus().toLowerCase());
		if (status == OnlineStatus.UNKNOWN) {
			status = OnlineStatus.ONLINE;
		}

		int type = config.core().getStatusTypeId();
		String statusMessage = config.core().getBotStatus().replace("%players%",
				String.valueOf(plugin.getOnlinePlayers()))
				.replace("%maxplayers%", String.valueOf(plugin.getMaxPlayers()))
				.replace("%server%", config.core().getServerName());

		Activity activity;
		// Type ids 0, 1, 2, 3 and 5 each select an activity kind; any other id, including 4, falls
		// back to a playing activity.
		switch (type) {
		case 0:
			activity = Activity.playing(statusMessage);
			break;
		case 1:
			activity = Activity.streaming(statusMessage, "https://twitch.tv");
			break;
		case 2:
			activity = Activity.listening(statusMessage);
			break;
		case 3:
			activity = Activity.watching(statusMessage);
			break;
		case 5:
			activity = Activity.competing(statusMessage);
			break;
		default:
			activity = Activity.playing(statusMessage);
			break;
		}

		bot.getPresence().setPresence(status, activity);
	}

	/**
	 * Built-in commands are registered first, then each configured custom command. Every parameter
	 * becomes a STRING option with its configured name and required flag. A null list leaves only
	 * the built-in commands.
	 */
	private void registerSlashCommands() {
		slashCommandRegistry.registerDefaultCommands();

		List<CustomCommand> customCommands = config.core().getCustomCommands();
		if (customCommands != null) {
			for (CustomCommand customCommand : customCommands) {
				SlashCommandBuilder builder = SlashCommandBuilder.create(customCommand.getName())
						.description(customCommand.getDescription());

				for (CustomCommandParameter param : customCommand.getParameters()) {
					builder.addOption(OptionType.STRING, param.getName(), param.getDescription(), param.isRequired());
				}

				// The lambda captures this loop's CustomCommand, so each registered slash command
				// runs its own configuration when invoked.
				builder.handler((event, registry) -> handleCustomCommand(event, customCommand));

				slashCommandRegistry.register(builder.build());
			}
		}

	}

	/**
	 * The reply is deferred first so the interaction is acknowledged before placeholder
	 * resolution, command dispatch and embed building run. The text response is resolved before
	 * the server command is dispatched, while an embed response is built after it. If the space
	 * check rejects the input, nothing is dispatched, nothing is posted to the channel and only
	 * the error text is shown.
	 */
	private void handleCustomCommand(SlashCommandInteractionEvent event, CustomCommand customCommand) {
		event.deferReply().queue(hook -> {
			PlaceholderEngine.Context context = buildCustomCommandContext(event, customCommand);

			PlaceholderEngine engine = plugin.getCore().getManagerRegistry().require(PlaceholderEngine.class);

			String responseMessage = engine.replace(customCommand.getResponse(), context);

			String command = engine.replace(customCommand.getCommand(), context);
			if (command != null && !command.isEmpty()) {
				// A value keeps to its own argument: only the command's last argument may take more words.
				String head = customCommand.getCommand().substring(0, customCommand.getCommand().lastIndexOf(' ') + 1);
				if (engine.replace(head, context).split(" ", -1).length != head.split(" ", -1).length) {
					hook.editOriginal("❌ Only the last argument of this command may contain spaces.").queue();
					return;
				}
				plugin.dispatchCommand(command);
			}

			// Posting to a channel is separate from the interaction reply and uses its own message
			// type, text template and embed.
			if (customCommand.isSendToChannel()) {
				sendCustomCommandToChannel(customCommand, context);
			}

			// Any response type other than TEXT is answered with the configured embed built from
			// the same placeholder context.
			if (customCommand.getResponseType().equals(CommandResponseType.TEXT)) {
				hook.editOriginal(responseMessage).queue();
				return;
			}

			EmbedBuilder embed = plugin.getCore().getEmbedsManager().buildEmbed(customCommand.getEmbed(), context);
			hook.editOriginalEmbeds(embed.build()).queue();
		});
	}

	/**
	 * Handles gateway lifecycle, voice-channel moves for rewards, and the two authorization
	 * buttons. The slash command and message events are handled by the other listeners.
	 */
	private class BotEventListener extends ListenerAdapter {
		/**
		 * After a session is recreated, chat messages that were queued while disconnected are
		 * flushed. This runs on an async task after a 2 second pause, so the gateway thread is not
		 * blocked. If the task is interrupted, the flag is restored and the flush is skipped.
		 */
		@Override
		public void onSessionRecreate(SessionRecreateEvent event) {
			plugin.logConsole(
					plugin.colorCode("&aDiscord bot reconnected - processing queued messages"));
			if (plugin.getCore().getChatSyncManager() != null) {
				plugin.scheduleAsyncTask(() -> {
					try {
						Thread.sleep(2000);
						plugin.getCore().getChatSyncManager().processQueuedMessages();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				});
			}
		}

		/**
		 * Does the same delayed flush of queued chat messages as onSessionRecreate, for the first
		 * ready event.
		 */
		@Override
		public void onReady(ReadyEvent event) {
			plugin.logConsole(plugin.colorCode("&aDiscord bot is ready"));
			// Process any queued messages now that bot is ready
			if (plugin.getCore().getChatSyncManager() != null) {
				plugin.scheduleAsyncTask(() -> {
					try {
						Thread.sleep(2000);
						plugin.getCore().getChatSyncManager().processQueuedMessages();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				});
			}
		}

		/**
		 * Only members whose Discord ID maps to a player UUID are tracked; an empty string from
		 * the database means no link. A move between two channels sets both joined and left, so
		 * the rewards manager is told of the join first and then of the leave.
		 */
		@Override
		public void onGuildVoiceUpdate(GuildVoiceUpdateEvent event) {
			if (!ModuleGuard.isEnabled(plugin, Modules.REWARDS)) {
				return;
			}

			String uuid = plugin.getCore().getDatabase().getPlayerUUIDFromDiscordID(event.getMember().getId());
			if (uuid.isEmpty())
				return;

			if (event.getChannelJoined() != null) {
				plugin.getCore().getRewardsManager().onJoinVoiceChannel(uuid, event.getChannelJoined().getId());
			}

			if (event.getChannelLeft() != null) {
				plugin.getCore().getRewardsManager().onLeaveVoiceChannel(uuid, event.getChannelLeft().getId());
			}
		}

		/**
		 * Only the btnAllow and btnDeny ids are handled, compared case-insensitively. Any other
		 * button gets no reply from this listener. The ephemeral reply is shown only to the
		 * clicking user.
		 */
		@Override
		public void onButtonInteraction(ButtonInteractionEvent event) {
			String buttonId = event.getComponentId();
			if (buttonId.equalsIgnoreCase("btnDeny") || buttonId.equalsIgnoreCase("btnAllow")) {
				plugin.authorizeButtonClicked(buttonId, event.getUser().getId());
				event.reply(plugin.getCore().getMessagesConfig().getBotDoneMessage()).setEphemeral(true).queue();
			}
		}
	}

	/**
	 * Wraps the console sender so command output can be passed to the forwarder. The wrapper class
	 * is chosen by platform name and loaded by reflection, so a platform's API classes are loaded
	 * only on that platform. Each wrapper must have a public constructor taking that platform's
	 * sender type and a CommandFeedbackForwarder. An unknown platform, a missing class or any
	 * reflection failure returns the plain console sender, logged as a warning or, for other
	 * errors, as severe with a stack trace.
	 */
	public Object createFeedbackSender(IDiscordSynthesis plugin, CommandFeedbackForwarder forwarder,
			String platform) {
		Object consoleSender = plugin.getConsoleSender();

		try {
			// The platform name is lower-cased first, so "Spigot" and "spigot" select the same
			// wrapper.
			switch (platform.toLowerCase()) {
			case "spigot":
				Class<?> feedbackSenderClass = Class
						.forName("me.nordavio.discordsynthesis.core.bot.FeedbackCommandSender");
				java.lang.reflect.Constructor<?> constructor = feedbackSenderClass.getConstructor(
						Class.forName("org.bukkit.command.CommandSender"), CommandFeedbackForwarder.class);
				return constructor.newInstance(consoleSender, forwarder);

			case "bungeecord":
				Class<?> bungeeFeedbackSenderClass = Class
						.forName("me.nordavio.discordsynthesis.core.bot.BungeeFeedbackCommandSender");
				java.lang.reflect.Constructor<?> bungeeConstructor = bungeeFeedbackSenderClass.getConstructor(
						Class.forName("net.md_5.bungee.api.CommandSender"), CommandFeedbackForwarder.class);
				return bungeeConstructor.newInstance(consoleSender, forwarder);

			case "velocity":
				Class<?> velocityFeedbackSenderClass = Class
						.forName("me.nordavio.discordsynthesis.core.bot.VelocityFeedbackCommandSource");
				java.lang.reflect.Constructor<?> velocityConstructor = velocityFeedbackSenderClass.getConstructor(
						Class.forName("com.velocitypowered.api.command.CommandSource"), CommandFeedbackForwarder.class);
				return velocityConstructor.newInstance(consoleSender, forwarder);

			default:
				plugin.getLogger()
						.warning("Unknown platform '" + platform + "' for feedback sender, using console sender directly");
				return consoleSender;
			}
		} catch (ClassNotFoundException e) {
			plugin.getLogger().warning("Failed to load feedback sender for platform '" + platform
					+ "': class not found. Using console sender directly.");
			return consoleSender;
		} catch (Exception e) {
			plugin.getLogger()
					.severe("Error creating feedback sender for platform '" + platform + "': " + e.getMessage());
			e.printStackTrace();
			return consoleSender;
		}
	}

	/**
	 * Handles a connect request in two modes. With a code that belongs to a player-initiated
	 * verification, it links the accounts, consumes the code and applies sync actions. In every
	 * other case it issues a fresh Discord-initiated code to the user. A known code that was not
	 * player-initiated also falls through and produces a new code.
	 */
	private void handleConnectCommand_OLD(SlashCommandInteractionEvent event) {
		event.deferReply().setEphemeral(true).queue(hook -> {
			String discordId = event.getUser().getId();

			if (event.getOption("code") != null) {
				String secretCode = event.getOption("code").getAsString();

				// An unknown code ends the request here with the invalid-code message, colour
				// codes stripped for Discord.
				if (!plugin.getCore().getPendingVerifications().containsKey(secretCode)) {
					hook.editOriginal(plugin.stripColors(plugin.getCore().getMessagesConfig().getInvalidCode()))
							.queue();
					return;
				}

				VerificationData verificationData = plugin.getCore().getPendingVerifications().get(secretCode);

				if (verificationData.isPlayerInitiated()) {
					String playerUUID = verificationData.getPlayerUuid().toString();
					String playerName = verificationData.getPlayerName();

					// The link is stored and the pending code removed before the Discord-side
					// actions run, so the code cannot be used twice even if those actions fail.
					plugin.getCore().getDatabase().setUserDiscordID(playerUUID, discordId, playerName);
					plugin.getCore().getPendingVerifications().remove(secretCode);

					bot.retrieveUserById(discordId).queue(user -> {
						// Nickname changes are queued for each guild the bot is in, but only after
						// the member is retrieved. The role is added in each guild that has a role
						// with the configured ID.
						for (Guild guild : bot.getGuilds()) {
							guild.retrieveMember(user).queue(member -> {
								if (config.synchronization().isSyncNickname()) {
									member.modifyNickname(playerName).queue();
								}
							});
						}

						if (config.synchronization().isAddRole()) {
							String roleId = config.synchronization().getRoleId();
							for (Guild guild : bot.getGuilds()) {
								Role role = guild.getRoleById(roleId);
								if (role != null) {
									guild.addRoleToMember(UserSnowflake.fromId(discordId), role).queue();
								}
							}
						}

						// Each configured sync command runs on the server with %p% replaced by the
						// player's name. The "done" reply is sent only after the user lookup
						// succeeds.
						Set<String> onSyncCommands = config.synchronization().getCommands();
						for (String command : onSyncCommands) {
							plugin.dispatchCommand(command.replace("%p%", playerName));
						}

						hook.editOriginal(plugin.getCore().getMessagesConfig().getBotDoneMessage()).queue();
					});

					return;
				}
			}

			// Earlier Discord-initiated codes for this user are dropped first, so each user has at
			// most one outstanding code of that kind.
			plugin.getCore().getPendingVerifications().entrySet().removeIf(entry -> entry.getValue().isDiscordInitiated()
					&& entry.getValue().getDiscordId().equals(discordId));

			String newSecretCode = SecureCodeGenerator.generateCode();
			plugin.getCore().getPendingVerifications().put(newSecretCode, VerificationData.forDiscord(discordId));

			String secretCodeMessage = plugin.getCore().getMessagesConfig().getSecretCodeMessage().replace("%code%",
					newSecretCode);
			User author = event.getUser();
			// In a guild channel the code is sent by direct message and the interaction only says
			// to check DMs. In a DM the code is shown directly in the reply.
			if (event.getChannel().getType().isGuild()) {
				hook.editOriginal(plugin.getCore().getMessagesConfig().getDmMessage()).queue();
				author.openPrivateChannel().queue(channel -> channel.sendMessage(secretCodeMessage).queue());
			} else {
				hook.editOriginal(secretCodeMessage).queue();
			}
		});
	}

	/**
	 * Context always has %user% and %avatar%. Each parameter the user actually supplied is added
	 * under its own name; omitted optional parameters are not set. A linked player is attached
	 * only when the stored UUID is non-empty and getPlayer returns a non-null player.
	 */
	private PlaceholderEngine.Context buildCustomCommandContext(SlashCommandInteractionEvent event,
			CustomCommand customCommand) {
		PlaceholderEngine.Context context = new PlaceholderEngine.Context(plugin)
				.custom("user", event.getUser().getName()).custom("avatar", event.getUser().getEffectiveAvatarUrl());

		for (var parameter : customCommand.getParameters()) {
			if (event.getOption(parameter.getName()) != null) {
				context.custom(parameter.getName(), event.getOption(parameter.getName()).getAsString());
			}
		}

		String discordId = event.getUser().getId();
		String playerUUID = plugin.getCore().getDatabase().getPlayerUUIDFromDiscordID(discordId);
		if (!playerUUID.isEmpty()) {
			IDSPlayer player = plugin.getPlayer(UUID.fromString(playerUUID));
			if (player != null) {
				context.player(player);
			}
		}

		return context;
	}

	/**
	 * Resolves the channel message from the same context as the reply. Both branches use the
	 * fire-and-forget senders, so a wrong channel ID is only logged.
	 */
	private void sendCustomCommandToChannel(CustomCommand customCommand, PlaceholderEngine.Context context) {
		PlaceholderEngine engine = plugin.getCore().getManagerRegistry().require(PlaceholderEngine.class);

		if (customCommand.getMessageType().equals(CommandResponseType.TEXT)) {
			String content = engine.replace(customCommand.getTextMessage(), context);
			sendMessageAsync(customCommand.getChannelID(), content);
		} else {
			EmbedBuilder embed = plugin.getCore().getEmbedsManager().buildEmbed(customCommand.getMessageEmbed(),
					context);
			sendMessageAsync(customCommand.getChannelID(), embed.build());
		}
	}

	/**
	 * Runs on an async task and returns at once. An unset ID (null, blank or the literal "[ID]"),
	 * a disconnected bot, an unknown channel or a blank message each end the task without sending.
	 * Only the unknown channel case is logged. Send failures are logged only while still
	 * connected, so errors caused by a disconnect are not reported.
	 */
	public void sendMessageAsync(String channelID, String messageToSend) {
		plugin.scheduleAsyncTask(() -> {

			if (channelID == null || channelID.equals("[ID]") || channelID.isEmpty() || channelID.isBlank()) {
				return;
			}

			if (!isConnected() || bot == null) {
				return;
			}

			GuildMessageChannel channel = getMessageChannelById(channelID);
			if (channel == null) {
				plugin.logConsole(plugin.colorCode("&cThe channel isn't configured or incorrect! ID: " + channelID));
				return;
			}
			if (messageToSend.isBlank()) {
				return;
			}
			channel.sendMessage(messageToSend).queue(success -> {
				// Message sent successfully
			}, error -> {
				if (isConnected()) {
					plugin.getCore().getLoggingManager()
							.log("Failed to send message to channel: " + channelID);
				}
			});
		});
	}

	/**
	 * Same guards as the text variant, but the content is optional and the files are attached
	 * through a MessageCreateBuilder. A null or blank message sends the attachments alone.
	 */
	public void sendMessageWithAttachments(String channelID, String messageToSend, List<FileUpload> files) {
		plugin.scheduleAsyncTask(() -> {

			if (channelID == null || channelID.equals("[ID]") || channelID.isEmpty() || channelID.isBlank()) {
				return;
			}

			if (!isConnected() || bot == null) {
				return;
			}

			GuildMessageChannel channel = getMessageChannelById(channelID);
			if (channel == null) {
				plugin.logConsole(plugin.colorCode("&cThe channel isn't configured or incorrect! ID: " + channelID));
				return;
			}

			MessageCreateBuilder builder = new MessageCreateBuilder();

			if (messageToSend != null && !messageToSend.isBlank()) {
				builder.setContent(messageToSend);
			}

			if (files != null && !files.isEmpty()) {
				builder.setFiles(files);
			}

			channel.sendMessage(builder.build()).queue(success -> {
				// Message sent successfully
			}, error -> {
				if (isConnected()) {
					plugin.getCore().getLoggingManager()
							.log("Failed to send message with attachments to channel: " + channelID);
				}
			});
		});
	}

	/**
	 * Runs the checks and lookup on the caller's thread. Skipped sends complete the future
	 * normally with null, so callers cannot tell a skipped send from a delivered one. Only a
	 * failed send completes exceptionally. isConnected is false when `bot` is null, so that case
	 * also ends here.
	 */
	public CompletableFuture<Void> sendMessage(String channelID, String messageToSend) {
		CompletableFuture<Void> future = new CompletableFuture<>();

		if (channelID == null || channelID.equals("[ID]") || channelID.isEmpty() || channelID.isBlank()) {
			future.complete(null);
			return future;
		}

		if (!isConnected()) {
			future.complete(null);
			return future;
		}

		GuildMessageChannel channel = getMessageChannelById(channelID);
		if (channel == null) {
			plugin.logConsole(plugin.colorCode("&cThe channel isn't configured or incorrect! ID: " + channelID));
			future.complete(null);
			return future;
		}

		channel.sendMessage(messageToSend).queue(success -> future.complete(null), error -> {
			plugin.getCore().getLoggingManager().log("Failed to send message: " + error.getMessage());
			future.completeExceptionally(error);
		});

		return future;
	}

	/**
	 * Sends an embed and reports through the future. Not being connected or an unknown channel
	 * completes normally with null, the latter after a log entry. A failed send completes the
	 * future exceptionally.
	 */
	public CompletableFuture<Void> sendMessageAsync(String channelID, MessageEmbed embed) {
		CompletableFuture<Void> future = new CompletableFuture<>();
		if (!isConnected() || bot == null) {
			if (isConnected()) {
				plugin.getCore().getLoggingManager().log("[Error] Tried to send message but bot is not connected.");
			}
			future.complete(null);
			return future;
		}
		GuildMessageChannel channel = getMessageChannelById(channelID);
		if (channel == null) {
			plugin.getCore().getLoggingManager().log("[Error] Invalid channel ID: " + channelID);
			future.complete(null);
			return future;
		}
		channel.sendMessageEmbeds(embed).queue(success -> future.complete(null), error -> {
			if (isConnected()) {
				plugin.getCore().getLoggingManager().log("Error sending embed: " + error.getMessage());
			}
			future.completeExceptionally(error);
		});
		return future;
	}

	// Get the actual message object.
	public CompletableFuture<Message> sendMessage(String channelID, MessageEmbed messageToSend) {
		// Unlike the other embed sender, the future completes with the sent Message so callers can
		// edit or reference it later. It completes with null when the send is skipped.
		CompletableFuture<Message> future = new CompletableFuture<>();
		if (!isConnected()) {
			plugin.getCore().getLoggingManager().log("[Error] Tried to send message but bot is not connected.");
			future.complete(null);
			return future;
		}
		GuildMessageChannel channel = getMessageChannelById(channelID);
		if (channel == null) {
			plugin.getCore().getLoggingManager().log("[Error] Invalid channel ID: " + channelID);
			future.complete(null);
			return future;
		}
		channel.sendMessageEmbeds(messageToSend).queue(future::complete, error -> {
			plugin.getCore().getLoggingManager().log("Error sending embed: " + error.getMessage());
			future.completeExceptionally(error);
		});
		return future;
	}

	/**
	 * Convenience overload: no skin lookup and no attachments.
	 */
	public void createPlayerWebhook(String webhookUrl, IDSPlayer player, String playerMessage, String botName,
			String botAvatar) {
		createPlayerWebhook(webhookUrl, player, playerMessage, botName, botAvatar, false);
	}

	/**
	 * Convenience overload that delegates with an empty attachment list.
	 */
	public void createPlayerWebhook(String webhookUrl, IDSPlayer player, String content, String botName,
			String botAvatar, boolean extractSkinFromResolvable) {
		createPlayerWebhook(webhookUrl, player, content, botName, botAvatar, extractSkinFromResolvable,
				new ArrayList<>());
	}

	/**
	 * Posts as the player through a webhook on an async task. Failures at any step are logged and
	 * never thrown to the caller. join waits for delivery, so the finally block closes the client
	 * only after the send has finished or failed.
	 */
	public void createPlayerWebhook(String webhookUrl, IDSPlayer player, String content, String botName,
			String botAvatar, boolean extractSkinFromResolvable, List<FileUpload> attachments) {
		plugin.scheduleAsyncTask(() -> {
			WebhookClient client = null;
			try {
				String actualWebhookUrl = webhookUrl;
				Long threadId = null;

				// A "?thread_id=" suffix is split off the URL. If the part after it is not a plain
				// number (for example when more query parameters follow), threadId stays null and
				// the post goes to the webhook's channel instead of the thread.
				if (webhookUrl.contains("?thread_id=")) {
					String[] parts = webhookUrl.split("\\?thread_id=");
					actualWebhookUrl = parts[0];
					try {
						threadId = Long.parseLong(parts[1]);
					} catch (NumberFormatException ignored) {
					}
				}

				// %uuid% and %name% in the avatar template are filled from the player. When skin
				// extraction is requested and the skins hook is enabled, the hook can replace the
				// URL.
				String avatarUrl = botAvatar.replace("%uuid%", player.getUniqueId())
						.replace("%uuid%", player.getUniqueId()).replace("%name%", player.getName());

				if (extractSkinFromResolvable && plugin.getCore().getSkinsRestorerHook() != null
						&& plugin.getCore().getSkinsRestorerHook().isEnabled()) {
					avatarUrl = plugin.getCore().getSkinsRestorerHook().getSkinUrl(player, avatarUrl);
				}

				client = WebhookClient.withUrl(actualWebhookUrl);

				WebhookMessageBuilder builder = new WebhookMessageBuilder().setUsername(botName).setAvatarUrl(avatarUrl)
						.setContent(content);

				// Each attachment is read fully into memory. A file that fails to read is logged
				// and skipped, and the message is still sent with the rest.
				for (FileUpload file : attachments) {
					try {
						byte[] bytes = file.getData().readAllBytes();
						builder.addFile(file.getName(), bytes);
					} catch (Exception e) {
						plugin.getCore().getLoggingManager().log("Failed to attach file: " + e.getMessage());
					}
				}

				// onThread returns a client bound to the thread. It replaces `client`, so the
				// finally block closes that client.
				if (threadId != null) {
					client = client.onThread(threadId);
				}

				client.send(builder.build()).exceptionally(throwable -> {
					plugin.getCore().getLoggingManager().log("Webhook send failed: " + throwable.getMessage());
					return null;
				}).join();

			} catch (Exception e) {
				plugin.getCore().getLoggingManager().log("Error executing webhook: " + e.getMessage());
			} finally {
				if (client != null) {
					client.close();
				}
			}
		});
	}

	/**
	 * Plain webhook post with content only, using the same thread-suffix handling, blocking send
	 * and close-in-finally as createPlayerWebhook.
	 */
	public void sendWebhookMessage(String webhookUrl, String content) {
		plugin.scheduleAsyncTask(() -> {
			WebhookClient client = null;
			try {
				String actualWebhookUrl = webhookUrl;
				Long threadId = null;

				if (webhookUrl.contains("?thread_id=")) {
					String[] parts = webhookUrl.split("\\?thread_id=");
					actualWebhookUrl = parts[0];
					try {
						threadId = Long.parseLong(parts[1]);
					} catch (NumberFormatException ignored) {
					}
				}

				client = WebhookClient.withUrl(actualWebhookUrl);

				WebhookMessageBuilder builder = new WebhookMessageBuilder().setContent(content);

				if (threadId != null) {
					client = client.onThread(threadId);
				}

				client.send(builder.build()).exceptionally(throwable -> {
					plugin.getCore().getLoggingManager().log("Simple webhook failed: " + throwable.getMessage());
					return null;
				}).join();

			} catch (Exception e) {
				plugin.getCore().getLoggingManager().log("Error sending webhook message: " + e.getMessage());
			} finally {
				if (client != null) {
					client.close();
				}
			}
		});
	}

	/**
	 * Linear scan that returns the first key, in the map's iteration order, whose value equals the
	 * given one; Objects.equals lets a null value match a null entry. Returns null when nothing
	 * matches, which cannot be told apart from a match whose key is null.
	 */
	public <T, E> T getKeyByValue(Map<T, E> map, E value) {
		for (Map.Entry<T, E> entry : map.entrySet()) {
			if (Objects.equals(value, entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Lookup order is text channel, then news channel, then thread from the global cache, then
	 * each guild's threads, and the first hit wins. A lookup error in one guild is ignored and the
	 * next guild is tried. A null or blank ID, or no bot, returns null with no lookups.
	 */
	public GuildMessageChannel getMessageChannelById(String channelId) {
		if (channelId == null || channelId.isBlank() || bot == null) {
			return null;
		}

		TextChannel textChannel = getTextChannelById(channelId);
		if (textChannel != null) {
			return textChannel;
		}

		NewsChannel newsChannel = bot.getNewsChannelById(channelId);
		if (newsChannel != null) {
			return newsChannel;
		}

		ThreadChannel threadChannel = bot.getThreadChannelById(channelId);
		if (threadChannel != null) {
			return threadChannel;
		}

		for (Guild guild : bot.getGuilds()) {
			try {
				ThreadChannel gThreadChannel = guild.getThreadChannelById(channelId);
				if (gThreadChannel != null) {
					return gThreadChannel;
				}
			} catch (Exception ignored) {
			}
		}

		return null;
	}

	/**
	 * Channel IDs are numeric snowflakes, so anything that does not parse as a long, such as
	 * "[ID]", is rejected before any lookup. A disconnected or missing bot also gives false.
	 */
	public boolean isChannelValid(String channelId) {
		if (channelId == null || channelId.isBlank() || bot == null || !isConnected()) {
			return false;
		}

		try {
			Long.parseLong(channelId);
		} catch (NumberFormatException e) {
			return false;
		}

		if (getMessageChannelById(channelId) != null) {
			return true;
		}

		// Fallback thread check per guild. An error for one guild only moves on to the next. An
		// error outside the loop is logged and gives false.
		try {
			for (Guild guild : bot.getGuilds()) {
				try {
					guild.getThreadChannelById(channelId).join().complete();
					return true;
				} catch (ErrorResponseException e) {
					// Thread not found or no access
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			plugin.getCore().getLoggingManager()
					.log("Error validating channel " + channelId + ": " + e.getMessage());
			return false;
		}

		return false;
	}

	/**
	 * Same instance as getBot; both return null when no bot was built.
	 */
	public JDA getApi() {
		return bot;
	}

	public JDA getBot() {
		return bot;
	}

	/**
	 * The reconnect phases count as connected, so sends made during a short reconnect are still
	 * attempted rather than dropped. Any other status, or a missing bot, counts as disconnected.
	 */
	public boolean isConnected() {
		if (bot == null)
			return false;
		JDA.Status status = bot.getStatus();
		// Return true for all "healthy" states, including intermediate reconnection
		// states
		return status == JDA.Status.CONNECTED || status == JDA.Status.LOADING_SUBSYSTEMS
				|| status == JDA.Status.IDENTIFYING_SESSION || status == JDA.Status.AWAITING_LOGIN_CONFIRMATION;
	}

	/**
	 * Detaches the stored listeners and then stops JDA immediately. Errors are logged as warnings
	 * and not rethrown, so the caller's own shutdown continues.
	 */
	public void shutdown() {
		if (bot != null) {
			try {
				if (botEventListener != null) {
					bot.removeEventListener(botEventListener);
				}
				if (messageCreateEventListener != null) {
					bot.removeEventListener(messageCreateEventListener);
				}
				if (userRoleAddedListener != null) {
					bot.removeEventListener(userRoleAddedListener);
				}
				if (userRoleRemovedListener != null) {
					bot.removeEventListener(userRoleRemovedListener);
				}
				if (guildReadyListener != null) {
					bot.removeEventListener(guildReadyListener);
				}

				bot.shutdownNow();
			} catch (Exception e) {
				plugin.getLogger().warning("Error shutting down Discord bot: " + e.getMessage());
			}
		}
	}

	/**
	 * Blocks the calling thread until the REST lookup finishes, so it should be called from async
	 * code. An unknown ID or any request failure is logged and gives null.
	 */
	public User getUserById(String userId) {
		try {
			return bot.retrieveUserById(userId).complete();
		} catch (Exception e) {
			plugin.getCore().getLoggingManager().log("Error retrieving user " + userId + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the role from the first guild that has one with this ID, or null.
	 */
	public Role getRoleById(String roleID) {
		for (Guild guild : bot.getGuilds()) {
			Role role = guild.getRoleById(roleID);
			if (role != null) {
				return role;
			}
		}
		return null;
	}

	/**
	 * Scans each guild's cache in turn and returns the first match. Null, blank or no bot gives
	 * null.
	 */
	public TextChannel getTextChannelById(String channelID) {
		if (channelID == null || channelID.isBlank() || bot == null) {
			return null;
		}

		for (Guild guild : bot.getGuilds()) {
			final TextChannel channel = guild.getTextChannelById(channelID);
			if (channel != null) {
				return channel;
			}
		}
		return null;
	}

	/**
	 * Same per-guild scan as getTextChannelById, for voice channels.
	 */
	public VoiceChannel getVoiceChannelById(String channelID) {
		if (channelID == null || channelID.isBlank() || bot == null) {
			return null;
		}

		for (Guild guild : bot.getGuilds()) {
			final VoiceChannel channel = guild.getVoiceChannelById(channelID);
			if (channel != null) {
				return channel;
			}
		}
		return null;
	}

	/**
	 * Matches any guild channel type, so a voice or category ID also finds its guild.
	 */
	public Guild getGuildByChannelId(String channelId) {
		if (channelId == null || channelId.isBlank() || bot == null) {
			return null;
		}

		for (Guild guild : bot.getGuilds()) {
			if (guild.getGuildChannelById(channelId) != null) {
				return guild;
			}
		}

		return null;
	}

	/**
	 * An empty list when no bot exists (proxy mode or failed startup), so callers can iterate
	 * without a null check.
	 */
	public List<Guild> getGuilds() {
		if (bot == null) {
			return Collections.emptyList();
		}

		return bot.getGuilds();
	}

	/**
	 * Waits at most 15 seconds for the latch. On timeout, for example when no guild-ready event
	 * arrives, it logs a warning and startup continues with whatever guilds are loaded. An
	 * interrupt restores the thread's flag and also lets startup continue.
	 */
	private void waitForGuildsReady() {
		if (bot == null) {
			return;
		}

		int timeoutSeconds = 15;
		plugin.logConsole(plugin.colorCode("&eWaiting for Discord guilds to be ready..."));

		try {
			if (guildsReadyLatch.await(timeoutSeconds, TimeUnit.SECONDS)) {
				plugin.logConsole(plugin.colorCode(
						"&aAll guilds ready! Found " + bot.getGuilds().size() + " guild(s)"));
			} else {
				plugin.logConsole(plugin.colorCode(
						"&cWarning: Guild ready timeout after " + timeoutSeconds + " seconds!"));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			plugin.logConsole(plugin.colorCode("&cGuild ready wait interrupted"));
		}
	}

	/**
	 * Counts distinct guilds by ID in a synchronized set, so events from several threads are safe
	 * and a repeated ready event for the same guild is not counted twice.
	 */
	private class GuildReadyListener extends ListenerAdapter {
		private final Set<Long> readyGuilds = Collections.synchronizedSet(new HashSet<>());

		/**
		 * Example: with 3 guilds, the latch is released when the third distinct ID arrives, since
		 * 3 >= 3. Later events call countDown again, which has no effect once the count is zero.
		 */
		@Override
		public void onGuildReady(GuildReadyEvent event) {
			readyGuilds.add(event.getGuild().getIdLong());
			plugin.logConsole(plugin.colorCode("&7Guild ready: " + event.getGuild().getName() + " (" + readyGuilds.size()
					+ "/" + bot.getGuilds().size() + ")"));

			if (readyGuilds.size() >= bot.getGuilds().size()) {
				guildsReadyLatch.countDown();
			}
		}
	}

}
