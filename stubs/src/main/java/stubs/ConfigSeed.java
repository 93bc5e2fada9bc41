// Seeds the plugin's own config (not a stand-in) so its first start talks to the Discord replacement.
package stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.discord.DiscordReplacement;

/**
 * Writes config.yml (bot token), channels.yml (the replacement's channel ids) and an empty
 * features.yml into the plugin's data folder, unless config.yml is already there. configlib fills
 * every other key with its default; features.yml must exist, or ConfigMigrator would take the
 * lone config.yml for the legacy single-file layout. Any host can use it.
 */
public final class ConfigSeed {
    /** channels.yml keys (ChannelsConfig.Channel) to the replacement's seeded channel names. */
    private static final Map<String, String> CHANNELS = new LinkedHashMap<>();

    static {
        CHANNELS.put("chatSync", "chat-sync");
        CHANNELS.put("commandLog", "command-log");
        CHANNELS.put("serverStatus", "server-status");
        CHANNELS.put("console", "console");
        CHANNELS.put("playerLeaveAndJoin", "joins-deaths");
        CHANNELS.put("deathLog", "joins-deaths");
        CHANNELS.put("reports", "reports");
        CHANNELS.put("broadcast", "general");
        CHANNELS.put("bugReports", "reports");
        CHANNELS.put("serverSwitch", "joins-deaths");
        CHANNELS.put("advancements", "joins-deaths");
    }

    private ConfigSeed() {
    }

    /** dataFolder is plugins/&lt;name in the plugin's yml&gt;, i.e. plugins/DiscordSynthesis. */
    public static void seed(Path dataFolder, DiscordReplacement discord) {
        if (Files.exists(dataFolder.resolve("config.yml"))) {
            return;
        }
        StringBuilder channels = new StringBuilder("channels:\n");
        CHANNELS.forEach((key, name) -> channels.append("  ").append(key).append(": '")
                .append(discord.channelId(name)).append("'\n"));
        try {
            Files.createDirectories(dataFolder);
            Files.writeString(dataFolder.resolve("config.yml"),
                    "bot:\n  token: '" + discord.token() + "'\nmodules:\n  serverSwitch: true\n");
            Files.writeString(dataFolder.resolve("channels.yml"), channels);
            Files.writeString(dataFolder.resolve("features.yml"), "{}\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
