/*
 * Relays a player's broadcast to the configured Discord broadcast channel and to every Minecraft
 * player, as chat and optionally as a title. The placeholder engine is fetched from the manager
 * registry in initialize, so initialize must run before onBroadcast.
 */
package me.nordavio.discordsynthesis.core.managers;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.PlaceholderEngine;

import net.dv8tion.jda.api.EmbedBuilder;

public class BroadcastManager implements Lifecycle {
    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;
    /**
     * This is null until initialize pulls it from the registry.
     */
    private PlaceholderEngine placeholderEngine;

    public BroadcastManager(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
    }

    @Override
    public void initialize() {
        this.placeholderEngine = plugin.getCore().getManagerRegistry().require(PlaceholderEngine.class);
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void reload() {
    }

    public void onBroadcast(IDSPlayer player, String message) {
        // Embed mode passes the message with its colour codes to the embed context. Plain mode
        // strips them first and adds the player's server name.
        if (config.events().isBroadcastUseEmbed()) {
            PlaceholderEngine.Context ctx = new PlaceholderEngine.Context(plugin)
                .player(player)
                .custom("broadcaster", player.getName())
                .custom("message", message);
            EmbedBuilder embed = plugin.getCore().getEmbedsManager().buildEmbed(config.events().getBroadcastEmbed(), ctx);
            plugin.getCore().getDiscordBot().sendMessageAsync(config.channels().getChannels().broadcast(), embed.build());
        } else {
            String msg = placeholderEngine.builder()
                .player(player)
                .custom("message", plugin.stripColors(message))
                .custom("server", player.getServerName())
                .replace(config.messages().getBroadcastFormatDiscord());
            plugin.getCore().getDiscordBot().sendMessageAsync(config.channels().getChannels().broadcast(), msg);
        }
        
        // The Minecraft side keeps the raw message, so colour codes in it are turned into colours
        // by colorCode.
        String format = placeholderEngine.builder()
            .player(player)
            .custom("message", message)
            .replace(config.messages().getBroadcastFormatMinecraft());

        if (config.events().isBroadcastEnableTitle()) {
            plugin.broadcastTitle(plugin.colorCode(format));
        }

        // The chat message is always sent, and the title is only an extra copy when it is enabled.
        plugin.broadcastMessage(plugin.colorCode(format));
    }
}
