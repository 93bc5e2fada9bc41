/*
 * Holds the Discord channel settings: one global Channel record with eleven channel ID strings,
 * and a list of per-server mappings that each carry five IDs. Lookups take a server name and
 * compare it, ignoring case, against each mapping's serverName, stopping at the first match in
 * list order. ConfigLib fills these fields from YAML and writes each @Comment above its key.
 * ConfigMigrator sets both fields from the legacy configuration.
 */
package me.nordavio.discordsynthesis.core.configuration;

import de.exlll.configlib.Comment;
import de.exlll.configlib.Configuration;

import java.util.List;

@Configuration
public final class ChannelsConfig {
    /**
     * Defaults to a Channel built from eleven empty strings, one per record component in
     * declaration order. Every ID starts out empty until the file or setChannels supplies one.
     */
    @Comment({
            "==============================================",
            "GLOBAL DEFAULT DISCORD CHANNEL IDs",
            "==============================================",
            "These channels are used by default for all servers.",
            "You can override these for specific servers below.",
            "",
            "How to get channel IDs:",
            "1. Enable Developer Mode in Discord (User Settings > Advanced > Developer Mode)",
            "2. Right-click any channel and select 'Copy ID'",
            "3. Paste the ID here (should be a long number)",
            "=============================================="
    })
    private Channel channels = new Channel("", "", "", "", "", "", "", "", "", "", "");

    /**
     * Starts as an immutable empty list, so the two lookups below return false and null until a
     * list is loaded or passed to setServerChannels. That setter replaces the whole list reference
     * at once.
     */
    @Comment({
            "==============================================",
            "SERVER-SPECIFIC CHANNEL OVERRIDES (OPTIONAL)",
            "==============================================",
            "Configure different Discord channels for each Minecraft server.",
            "Useful for multi-server (BungeeCord/Velocity) setups.",
            "",
            "IMPORTANT - How it works:",
            "1. If a server has a specific mapping below, it will be used",
            "2. If not, the GLOBAL channels above will be used as defaults",
            "",
            "NOTE: Webhooks are automatically created and managed.",
            "      You only need to provide channel IDs.",
            "",
            "Example:",
            "  - serverName: 'lobby'",
            "    chatSync: '123456789012345678'",
            "    commandLog: '987654321098765432'",
            "    playerLeaveAndJoin: '111111111111111111'",
            "    deathLog: '222222222222222222'",
            "    advancements: '333333333333333333'",
            "=============================================="
    })
    private List<ServerChannelMapping> serverChannels = List.of();

    public Channel getChannels() {
        return channels;
    }

    public List<ServerChannelMapping> getServerChannels() {
        return serverChannels;
    }

    /**
     * Uses the same case-insensitive test as getServerChannelMapping, so true here means that
     * method finds a mapping for the same name. A null argument matches nothing, because
     * equalsIgnoreCase returns false for null.
     */
    public boolean hasServerChannelMapping(String serverName) {
        return serverChannels.stream()
                .anyMatch(mapping -> mapping.serverName().equalsIgnoreCase(serverName));
    }

    /**
     * Returns the first mapping whose serverName equals the argument ignoring case, or null when
     * none does. For example, 'Lobby' finds an entry named 'lobby', and with two 'lobby' entries
     * the one listed earlier wins.
     */
    public ServerChannelMapping getServerChannelMapping(String serverName) {
        return serverChannels.stream()
                .filter(mapping -> mapping.serverName().equalsIgnoreCase(serverName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Both setters store the given reference as is, without copying. ConfigMigrator uses them to
     * carry over the legacy channel values unchanged.
     */
    public void setChannels(Channel channels) {
        this.channels = channels;
    }

    public void setServerChannels(List<ServerChannelMapping> serverChannels) {
        this.serverChannels = serverChannels;
    }

    /**
     * Immutable record of eleven channel ID strings. Changing a single ID means building a new
     * Channel with all eleven values, passed in this component order.
     */
    public record Channel(
            @Comment({"ID of the Chat Sync discord channel", "Example: '123456789012345678'"}) String chatSync,
            @Comment({"ID of the command logging discord channel", "Example: '123456789012345678'"}) String commandLog,
            @Comment({"ID of the server status discord channel (ON and OFF)", "Example: '123456789012345678'"}) String serverStatus,
            @Comment({"ID of the console control discord channel", "Example: '123456789012345678'"}) String console,
            @Comment({"ID of the channel to log player leaves and joins", "Example: '123456789012345678'"}) String playerLeaveAndJoin,
            @Comment({"ID of the death log channel", "Example: '123456789012345678'"}) String deathLog,
            @Comment({"ID of the reports channel", "Example: '123456789012345678'"}) String reports,
            @Comment({"ID of the broadcast channel", "Example: '123456789012345678'"}) String broadcast,
            @Comment({"ID of the bug reports channel", "Example: '123456789012345678'"}) String bugReports,
            @Comment({"ID of the server switch channel (BUNGEECORD ONLY)", "Example: '123456789012345678'"}) String serverSwitch,
            @Comment({"ID of the advancements channel (SPIGOT ONLY)", "Example: '123456789012345678'"}) String advancements) {
    }

    /**
     * Mutable per-server entry that holds only five of the eleven channel kinds. Its accessors use
     * record-style names, so callers read it the same way as Channel.
     */
    @Configuration
    public static class ServerChannelMapping {
        @Comment("Name of the server")
        private String serverName;
        @Comment({"ID of the Chat Sync discord channel for this server", "Example: '123456789012345678'"})
        private String chatSync;
        @Comment({"ID of the command logging discord channel for this server", "Example: '123456789012345678'"})
        private String commandLog;
        @Comment({"ID of the player leave and join channel for this server", "Example: '123456789012345678'"})
        private String playerLeaveAndJoin;
        @Comment({"ID of the death log channel for this server", "Example: '123456789012345678'"})
        private String deathLog;
        @Comment({"ID of the advancements channel for this server", "Example: '123456789012345678'"})
        private String advancements;

        public ServerChannelMapping(String serverName, String chatSync, String commandLog, String playerLeaveAndJoin, String deathLog, String advancements) {
            this.serverName = serverName;
            this.chatSync = chatSync;
            this.commandLog = commandLog;
            this.playerLeaveAndJoin = playerLeaveAndJoin;
            this.deathLog = deathLog;
            this.advancements = advancements;
        }

        /**
         * Leaves every field null. ConfigLib builds configuration objects through a no-argument
         * constructor before filling their fields from the file.
         */
        public ServerChannelMapping() {}

        public String serverName() {
            return serverName;
        }

        public String chatSync() {
            return chatSync;
        }

        public String commandLog() {
            return commandLog;
        }

        public String playerLeaveAndJoin() {
            return playerLeaveAndJoin;
        }

        public String deathLog() {
            return deathLog;
        }

        public String advancements() {
            return advancements;
        }
    }
}
