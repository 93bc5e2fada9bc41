// Joins the Velocity stand-in to the Spigot backend (stubs/run network velocity).
package stubs.network;

import java.io.IOException;
import java.nio.file.Path;

import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

import stubs.ConfigSeed;
import stubs.discord.DiscordReplacement;
import stubs.velocity.VelocityProxy;

/** The Velocity stand-in in folder/proxy (plugin data in plugins/discordsynthesis, by the plugin's id). */
public final class VelocityNetwork extends Network {
    public final VelocityProxy proxy;

    public VelocityNetwork(Path folder, DiscordReplacement discord) throws IOException {
        super(folder);
        ConfigSeed.seed(plugins(folder.resolve("proxy")).resolve("discordsynthesis"), discord);
        proxy = new VelocityProxy(folder.resolve("proxy"));
        proxy.setBackendLink((server, channel, data) -> {
            if (server.equals(BACKEND)) {
                toBackend(channel, data);
            }
        });
    }

    @Override
    void startProxy() throws Exception {
        proxy.start();
    }

    @Override
    void stopProxy() throws Exception {
        proxy.stop();
    }

    @Override
    boolean proxyLine(String line) {
        proxy.handleLine(line);
        return true;
    }

    @Override
    void toProxy(String player, String channel, byte[] data) {
        proxy.messageFromBackend(player, MinecraftChannelIdentifier.from(channel), data);
    }
}
