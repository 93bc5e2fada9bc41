package me.nordavio.discordsynthesis.network;

import java.nio.file.Path;

import stubs.discord.DiscordReplacement;
import stubs.network.BungeeNetwork;
import stubs.network.Network;

/** The network jobs with the BungeeCord stand-in as the proxy. */
class BungeeNetworkTest extends NetworkJobsTest {
    @Override
    Network network(Path folder, DiscordReplacement discord) throws Exception {
        return new BungeeNetwork(folder, discord);
    }

    @Override
    String proxyDataFolder() {
        return "DiscordSynthesis";
    }
}
