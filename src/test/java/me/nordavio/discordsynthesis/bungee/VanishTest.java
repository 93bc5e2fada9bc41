package me.nordavio.discordsynthesis.bungee;

import org.junit.jupiter.api.Test;

/** With PremiumVanish on the proxy: vanishing is announced as a leave and appearing as a join. */
class VanishTest extends BungeeHostTest {
    @Override
    String[] otherPlugins() {
        return new String[]{"PremiumVanish"};
    }

    @Test
    void vanishAndAppearReachDiscord() throws InterruptedException {
        type("join Alex");
        posted("#joins-deaths", "joined");
        discord.clearPrinted();
        type("vanish Alex");
        // The join line was cleared, so the "joined" awaited next must come from unvanish.
        posted("#joins-deaths", "left");
        type("unvanish Alex");
        posted("#joins-deaths", "joined");
    }
}
