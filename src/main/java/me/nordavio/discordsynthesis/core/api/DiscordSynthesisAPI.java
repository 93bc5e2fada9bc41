package me.nordavio.discordsynthesis.core.api;

import me.nordavio.discordsynthesis.core.Core;

/**
 * Entry point for other plugins: they subscribe their Subscribe listeners here.
 */
public class DiscordSynthesisAPI {

    /**
     * One shared instance; a later setImplementation call replaces it for every caller of
     * getInstance.
     */
    private static DiscordSynthesisAPI implementation;

    private final Core core;

    public DiscordSynthesisAPI(Core core) {
        this.core = core;
    }

    /**
     * Set by the core once the bot has started; null before that.
     */
    public static void setImplementation(DiscordSynthesisAPI api) {
        implementation = api;
    }

    /**
     * Returns null until setImplementation has run, so check the result before subscribing.
     */
    public static DiscordSynthesisAPI getInstance() {
        return implementation;
    }

    /**
     * The API manager is looked up on each call; Core keeps the same one across reloads.
     */
    public void subscribe(Object listener) {
        core.getApiManager().subscribe(listener);
    }

    /**
     * Like subscribe, this goes through whatever API manager Core returns at call time.
     */
    public void unsubscribe(Object listener) {
        core.getApiManager().unsubscribe(listener);
    }
}
