// Stand-in for the CMI plugin API (not served): only the members the plugin calls.
package com.Zrips.CMI;

import com.Zrips.CMI.Modules.PlayerManager;

/** CMI's entry point, holding its player manager. */
public final class CMI {
    private static final CMI INSTANCE = new CMI();
    private final PlayerManager playerManager = new PlayerManager();

    private CMI() {
    }

    public static CMI getInstance() {
        return INSTANCE;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }
}
