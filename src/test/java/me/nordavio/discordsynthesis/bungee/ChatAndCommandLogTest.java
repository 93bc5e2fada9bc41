package me.nordavio.discordsynthesis.bungee;

import org.junit.jupiter.api.Test;

/** A proxy player's chat reaches the chat channel and their command the command log. */
class ChatAndCommandLogTest extends BungeeHostTest {
    @Test
    void chatAndCommandsOfAProxyPlayerReachDiscord() throws InterruptedException {
        type("join Steve", "chat Steve hello from the proxy");
        posted("#chat-sync", "hello from the proxy");
        // Commands are checked in #command-log only, not in #chat-sync.
        type("cmd Steve /spawn now");
        posted("#command-log", "/spawn now");
    }
}
