// Stand-in for the CMI plugin API (not served): only the members the plugin calls.
package com.Zrips.CMI.Modules;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.Zrips.CMI.Containers.CMIUser;

import org.bukkit.entity.Player;

/** CMI's users, one per player, made on first use. */
public class PlayerManager {
    private final Map<UUID, CMIUser> users = new ConcurrentHashMap<>();

    public CMIUser getUser(Player player) {
        return users.computeIfAbsent(player.getUniqueId(), id -> new CMIUser());
    }
}
