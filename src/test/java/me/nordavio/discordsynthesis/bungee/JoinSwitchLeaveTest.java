package me.nordavio.discordsynthesis.bungee;

import org.junit.jupiter.api.Test;

/** Joining the proxy, moving to another server and leaving are announced. */
class JoinSwitchLeaveTest extends BungeeHostTest {
    @Test
    void joinSwitchAndLeaveReachDiscord() throws InterruptedException {
        type("join Alex");
        posted("#joins-deaths", "Alex");
        // posted also sees earlier lines. After clearing, the leave check needs a new line naming
        // Alex rather than matching the join.
        discord.clearPrinted();
        type("switch Alex survival");
        posted("#joins-deaths", "survival");
        discord.clearPrinted();
        type("quit Alex");
        posted("#joins-deaths", "Alex");
    }
}
