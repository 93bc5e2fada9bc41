/*
 * Routes Discord slash commands to handlers kept in a name-keyed map. registerDefaultCommands
 * fills the map. registerWithDiscord pushes a snapshot of it to every guild once.
 * onSlashCommandInteraction looks up the incoming name and runs the handler. The connect, link and
 * verify commands share one account-linking flow built on the core's pending-verification map,
 * which is keyed by code and also used from the Minecraft side. Commands must be registered before
 * registerWithDiscord, because later additions are never sent to Discord.
 */
package me.nordavio.discordsynthesis.core.discord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.api.events.AccountLinkedEvent;
import me.nordavio.discordsynthesis.core.bot.CommandFeedbackForwarder;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.models.VerificationData;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.DiscordUtil;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PlayerRepository;
import me.nordavio.discordsynthesis.core.util.SecureCodeGenerator;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.UserSnowflake;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.CommandData;
import net.dv8tion.jda.api.interactions.commands.build.Commands;
import net.dv8tion.jda.api.interactions.commands.build.SlashCommandData;

public class SlashCommandRegistry extends ListenerAdapter {
    private final IDiscordSynthesis plugin;
    private final Logger logger;
    /**
     * Keyed by command name. Registering a second handler with the same name replaces the first.
     */
    private final Map<String, SlashCommandHandler> commands = new ConcurrentHashMap<>();
    /**
     * Set once the per-guild update requests have been queued, not when Discord confirms them.
     */
    private boolean registered = false;

    public SlashCommandRegistry(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
    }

    /**
     * Registers six commands. connect, link and verify all run handleConnectCommand, but only
     * connect makes the code optional, so only connect can reach the branch that issues a new
     * code.
     */
    public void registerDefaultCommands() {
        register(SlashCommandBuilder.create("execute")
                .description("Execute a command on the server")
                .addOption(OptionType.STRING, "cmd", "Command to execute as console", true)
                .addOption(OptionType.STRING, "args", "Command arguments", false)
                .handler((event, registry) -> handleExecuteCommand(event))
                .build());

        register(SlashCommandBuilder.create("connect")
                .description("Connect your MC account with your Discord")
                .addOption(OptionType.STRING, "code", "The code given by the MC server (optional)", false)
                .handler((event, registry) -> handleConnectCommand(event))
                .build());

        register(SlashCommandBuilder.create("link")
                .description("Link your Minecraft account with Discord")
                .addOption(OptionType.STRING, "code", "Your verification code from Minecraft", true)
                .handler((event, registry) -> handleConnectCommand(event))
                .build());

        register(SlashCommandBuilder.create("verify")
                .description("Verify your Minecraft account")
                .addOption(OptionType.STRING, "code", "Your verification code", true)
                .handler((event, registry) -> handleConnectCommand(event))
                .build());

        register(SlashCommandBuilder.create("stats")
                .description("View server statistics")
                .handler((event, registry) -> handleStatsCommand(event))
                .build());

        register(SlashCommandBuilder.create("players")
                .description("List online players")
                .handler((event, registry) -> handlePlayersCommand(event))
                .build());

        logger.info("Registered " + commands.size() + " slash commands");
    }

    public void registerWithDiscord(JDA bot) {
        if (registered) {
            logger.warning("Slash commands already registered");
            return;
        }

        // Builds fresh CommandData for every handler in the map. A command registered after this
        // call is never sent.
        List<CommandData> commandsData = new ArrayList<>();
        for (SlashCommandHandler handler : commands.values()) {
            commandsData.add(handler.getCommandData());
        }

        // Returning here leaves the flag false, so a later call can still register once the bot is
        // in a guild.
        List<Guild> guilds = bot.getGuilds();
        if (guilds.isEmpty()) {
            logger.warning("No guilds found - cannot register slash commands");
            return;
        }

        int guildCount = 0;
        for (Guild guild : guilds) {
            // In JDA, updateCommands replaces the guild's whole command set with this list. The
            // request is asynchronous, so success or failure only shows up in the log callbacks.
            guild.updateCommands().addCommands(commandsData).queue(
                    success -> logger.info("Successfully registered " + commandsData.size() +
                            " slash commands in guild: " + guild.getName()),
                    error -> logger.severe("Failed to register slash commands in guild " +
                            guild.getName() + ": " + error.getMessage())
            );
            guildCount++;
        }

        if (guildCount > 0) {
            registered = true;
            logger.info("Registered slash commands in " + guildCount + " guild(s)");
        }
    }

    public void register(SlashCommandHandler handler) {
        commands.put(handler.getName(), handler);
    }

    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {
        String commandName = event.getName();
        SlashCommandHandler handler = commands.get(commandName);

        if (handler == null) {
            event.reply("❌ Unknown command").setEphemeral(true).queue();
            return;
        }

        try {
            handler.execute(event);
        } catch (Exception e) {
            logger.severe("Error executing slash command /" + commandName + ": " + e.getMessage());
            e.printStackTrace();
            event.reply("❌ An error occurred while executing this command")
                    .setEphemeral(true).queue();
        }
    }

    private void handleExecuteCommand(SlashCommandInteractionEvent event) {
        // getMember() is null when the command is used outside a guild, so DMs are always refused
        // here.
        if (event.getMember() == null || !event.getMember().hasPermission(Permission.ADMINISTRATOR)) {
            event.reply("❌ You need Administrator permission to use this command")
                    .setEphemeral(true).queue();
            return;
        }

        // cmd is a required option, so getOption cannot be null here. For cmd "say" and args "hi
        // there" fullCommand becomes "say hi there". With no args it is just "say".
        String cmd = event.getOption("cmd").getAsString();
        String args = event.getOption("args") != null ? event.getOption("args").getAsString() : "";
        String fullCommand = cmd + (args.isEmpty() ? "" : " " + args);

        // Acknowledges the interaction before dispatching. The command's own output then reaches
        // the administrator through the feedback sender, not through this reply.
        event.reply("✅ Executing command: /" + fullCommand).setEphemeral(true).queue();
        // Runs as console with whatever text the administrator typed; its output goes back to
        // the administrator through the feedback sender.
        Object sender = plugin.getCore().getDiscordBot().createFeedbackSender(plugin,
                new CommandFeedbackForwarder(event), plugin.getCore().getPluginType().name());
        plugin.dispatchCommand(fullCommand, sender);
    }

    private void handleConnectCommand(SlashCommandInteractionEvent event) {
        // Deferring first keeps the interaction alive while the database link runs. Every reply
        // below edits this deferred ephemeral message.
        event.deferReply().setEphemeral(true).queue(interactionHook -> {
            String id = event.getUser().getId();
            ConfigUtil config = new ConfigUtil(plugin);
            PlayerRepository repository = new PlayerRepository(plugin.getCore().getDatabase(), plugin.getLogger());
            
            // Flow depends on who created the code. A Discord-created code links only in Minecraft,
            // so here it is kept and its own user is pointed there. A Minecraft-created code links
            // the accounts here.
            if (event.getOption("code") != null) {
                String code = event.getOption("code").getAsString();
                // Codes are looked up in the shared pending map. An unknown or expired code gets
                // the configured invalid-code message.
                if (!plugin.getCore().getPendingVerifications().containsKey(code)) {
                    interactionHook.editOriginal(plugin.stripColors(plugin.getCore().getMessagesConfig().getInvalidCode())).queue();
                    return;
                }

                VerificationData verData = plugin.getCore().getPendingVerifications().get(code);
                
                if (verData.isDiscordInitiated()) {
                    // Another user's Discord-made code gets the same reply as an unknown code. The
                    // owner is sent to Minecraft, and the code stays pending.
                    if (!verData.getDiscordId().equals(id)) {
                        interactionHook.editOriginal(plugin.stripColors(plugin.getCore().getMessagesConfig().getInvalidCode())).queue();
                        return;
                    }
                    
                    interactionHook.editOriginal("❌ This code was generated from Discord. Please enter it in Minecraft instead.").queue();
                    return;
                }
                
                else if (verData.isPlayerInitiated()) {
                    verData.getPlayerUuid().toString();
                    String playerName = verData.getPlayerName();
                    
                    // The code is removed only after a successful link, so a failed attempt leaves
                    // it usable for a retry.
                    boolean success = repository.linkAccounts(verData.getPlayerUuid(), playerName, id);
                    
                    if (!success) {
                        interactionHook.editOriginal("❌ Failed to link accounts. Please try again.").queue();
                        return;
                    }
                    
                    plugin.getCore().getPendingVerifications().remove(code);
                    
                    // The rest runs asynchronously once the user is fetched. The "done" reply
                    // below does not wait for nicknames, roles or commands.
                    plugin.getCore().getDiscordBot().getBot().retrieveUserById(id).queue(user -> {
                        for (Guild guild : plugin.getCore().getDiscordBot().getBot().getGuilds()) {
                            guild.retrieveMember(user).queue(member -> {
                                if (config.synchronization().isSyncNickname()) {
                                    member.modifyNickname(playerName).queue();
                                }
                            });
                        }
                        
                        if (config.synchronization().isAddRole()) {
                            String roleId = config.synchronization().getRoleId();
                            for (Guild guild : plugin.getCore().getDiscordBot().getBot().getGuilds()) {
                                // The configured role ID is looked up in each guild. Guilds that
                                // do not have that role are skipped.
                                Role role = guild.getRoleById(roleId);
                                if (role != null) {
                                    guild.addRoleToMember(UserSnowflake.fromId(id), role).queue();
                                }
                            }
                        }
                        
                        for (String command : config.synchronization().getCommands()) {
                            // Each configured command has %p% replaced with the player name, e.g.
                            // "give %p% diamond" becomes "give Steve diamond", and is then
                            // dispatched.
                            plugin.dispatchCommand(command.replace("%p%", playerName));
                        }
                        
                        IDSPlayer player = plugin.getPlayer(playerName);
                        // Group sync and link rewards are applied only when the player is online
                        // on this server at that moment.
                        if (player != null && player.isOnline()) {
                            plugin.getCore().getGroupSyncManager().syncPlayer(player);
                            if (ModuleGuard.isEnabled(plugin, Modules.REWARDS)) {
                                plugin.getCore().getRewardsManager().onPlayerLink(player);
                            }
                        }
                        
                        String discordUsername = DiscordUtil.getDiscordName(
                            plugin.getCore().getDiscordBot().getBot(),
                            id
                        );
                        AccountLinkedEvent linkEvent = 
                            new AccountLinkedEvent(
                                verData.getPlayerUuid(), 
                                playerName, 
                                id, 
                                discordUsername
                            );
                        plugin.getCore().getApiManager().callEvent(linkEvent);
                    });
                    
                    interactionHook.editOriginal(plugin.stripColors(plugin.getCore().getMessagesConfig().getBotDoneMessage())).queue();
                    return;
                }
            }

            // Reached with no code, or with a code whose data is neither Discord- nor
            // player-initiated. Earlier Discord-made codes of this user are dropped, so each user
            // keeps at most one pending Discord code.
            plugin.getCore().getPendingVerifications().entrySet().removeIf(entry -> 
                entry.getValue().isDiscordInitiated() && entry.getValue().getDiscordId().equals(id)
            );

            var code = SecureCodeGenerator.generateCode();
            plugin.getCore().getPendingVerifications().put(code, VerificationData.forDiscord(id));

            var secretCodeMsg = plugin.getCore().getMessagesConfig().getSecretCodeMessage()
                    .replace("%code%", code);

            // In a guild channel the code goes to a private message and the channel reply only
            // says to check DMs. In a DM the code is shown in the reply itself.
            if (event.getChannel().getType().isGuild()) {
                interactionHook.editOriginal(plugin.getCore().getMessagesConfig().getDmMessage()).queue();

                event.getUser().openPrivateChannel().queue(channel -> {
                    channel.sendMessage(secretCodeMsg).queue();
                });
            } else {
                interactionHook.editOriginal(secretCodeMsg).queue();
            }
        });
    }

    private void handleStatsCommand(SlashCommandInteractionEvent event) {
        int onlinePlayers = plugin.getOnlinePlayers();

        // Unlike the linking replies, this one is not ephemeral, so everyone in the channel sees
        // it.
        event.reply(String.format(
                "📊 **Server Statistics**\n\n" +
                        "👥 Online Players: %d\n" +
                        "🌐 Server Status: Online\n",
                onlinePlayers
        )).queue();
    }

    private void handlePlayersCommand(SlashCommandInteractionEvent event) {
        List<String> playerNames = new ArrayList<>();
        // The callback's return value is unused, so it returns null. Example: Alex and Steve
        // online gives "👥 **Online Players (2):**\nAlex, Steve".
        plugin.executeOnOnlinePlayers(player -> {
            playerNames.add(player.getName());
            return null;
        });

        if (playerNames.isEmpty()) {
            event.reply("No players online").queue();
            return;
        }

        String playerList = String.join(", ", playerNames);
        event.reply(String.format("👥 **Online Players (%d):**\n%s",
                playerNames.size(), playerList)).queue();
    }

    /**
     * Holds one command's spec. getCommandData turns it into JDA data, and execute runs the stored
     * handler.
     */
    public static class SlashCommandHandler {
        private final String name;
        private final String description;
        private final List<OptionData> options;
        private final BiConsumer<SlashCommandInteractionEvent, SlashCommandRegistry> handler;

        public SlashCommandHandler(String name, String description, List<OptionData> options,
                                   BiConsumer<SlashCommandInteractionEvent, SlashCommandRegistry> handler) {
            this.name = name;
            this.description = description;
            // Stores the builder's own list, not a copy, so options added to that builder later
            // also show up here.
            this.options = options;
            this.handler = handler;
        }

        public String getName() {
            return name;
        }

        /**
         * Builds a new SlashCommandData on each call, adding options in the order they were added
         * to the builder.
         */
        public CommandData getCommandData() {
            SlashCommandData data = Commands.slash(name, description);

            for (OptionData option : options) {
                data.addOption(option.type, option.name, option.description, option.required);
            }

            return data;
        }

        public void execute(SlashCommandInteractionEvent event) {
            // The second argument is always null. Every handler registered in this class ignores
            // it.
            handler.accept(event, null);
        }
    }

    /**
     * Plain holder for one option. getCommandData reads its private fields directly, which Java
     * allows between nested classes of the same outer class.
     */
    public static class OptionData {
        private final OptionType type;
        private final String name;
        private final String description;
        private final boolean required;

        public OptionData(OptionType type, String name, String description, boolean required) {
            this.type = type;
            this.name = name;
            this.description = description;
            this.required = required;
        }
    }

    public static class SlashCommandBuilder {
        private String name;
        private String description;
        private final List<OptionData> options = new ArrayList<>();
        private BiConsumer<SlashCommandInteractionEvent, SlashCommandRegistry> handler;

        public static SlashCommandBuilder create(String name) {
            SlashCommandBuilder builder = new SlashCommandBuilder();
            builder.name = name;
            return builder;
        }

        public SlashCommandBuilder description(String description) {
            this.description = description;
            return this;
        }

        public SlashCommandBuilder addOption(OptionType type, String name, String description, boolean required) {
            options.add(new OptionData(type, name, description, required));
            return this;
        }

        public SlashCommandBuilder handler(BiConsumer<SlashCommandInteractionEvent, SlashCommandRegistry> handler) {
            this.handler = handler;
            return this;
        }

        /**
         * Options may be empty. A missing name, description or handler throws instead of producing
         * a half-built command.
         */
        public SlashCommandHandler build() {
            if (name == null || description == null || handler == null) {
                throw new IllegalStateException("Name, description, and handler are required");
            }
            return new SlashCommandHandler(name, description, options, handler);
        }
    }
}
