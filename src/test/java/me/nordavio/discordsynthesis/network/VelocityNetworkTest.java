package me.nordavio.discordsynthesis.network;

import java.nio.file.Path;

import stubs.discord.DiscordReplacement;
import stubs.network.Network;
import stubs.network.VelocityNetwork;

/** The network jobs with the Velocity stand-in as the proxy. */
class VelocityNetworkTest extends NetworkJobsTest {
    @Override
    Network network(Path folder, DiscordReplacement discord) throws Exception {
        return new VelocityNetwork(folder, discord);
    }

    @Override
    String proxyDataFolder() {
        return "discordsynthesis";
    }
}
