package me.nordavio.discordsynthesis.core.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Enum representing all modules in DiscordSynthesis.
 * 
 * Each module may declare the modules it depends on.
 */
public enum Modules {
    /**
     * The id is the key used in configs and matched by fromId; the last flag marks whether the
     * module can be paused.
     */
    LINK_REQUIRED("linkRequired", "Link Required", false),
    AUTHORIZATION("authorization", "Authorization", false),
    ADVANCEMENTS("advancements", "Advancements", true),
    CHAT_SYNC("chatSync", "Chat Sync", true),
    COMMAND_LOG("commandLog", "Command Log", true),
    PLAYER_JOIN_LEAVE("playerLeaveAndJoin", "Player Join/Leave", true),
    DEATH_LOG("deathLog", "Death Log", true),
    SERVER_SWITCH("serverSwitch", "Server Switch", true),
    CONSOLE("console", "Console", false),
    REWARDS("rewards", "Rewards", false),
    SYNCHRONIZATION("synchronization", "Synchronization", false),
    BROADCASTING("broadcasting", "Broadcasting", false),
    DISCORD_COMMAND("discordCommand", "Discord Command", false),
    REPORTING("reporting", "Reporting", false),
    BUG_REPORT("bugReport", "Bug Report", false),
    STATS("stats", "Stats", false),
    VOICE_PROXIMITY("voiceProximity", "Voice Proximity", false),
    BAN_SYNC("banSync", "Ban Synchronization", false),
    INTERACTIVE_CHAT("interactiveChat", "Interactive Chat", false),
    SERVER_STATUS("serverStatus", "Server Status", false);

    // Module metadata: ID, display name, and pauseable status
    private final String id;
    private final String displayName;
    private final boolean pauseable;
    
    // Module dependency: this module depends on these modules
    private final Set<Modules> dependencies;

    /**
     * @param id The module ID used in configs (e.g., "console")
     * @param displayName The display name shown in UI
     * @param pauseable true if module can be paused/unpaused
     * @param dependencies Modules this module depends on.
     */
    Modules(String id, String displayName, boolean pauseable, Modules... dependencies) {
        this.id = id;
        this.displayName = displayName;
        this.pauseable = pauseable;
        // Dependencies are copied into an unmodifiable set, so duplicates collapse and callers
        // cannot change them; no module currently declares any.
        this.dependencies = dependencies.length > 0 
            ? Collections.unmodifiableSet(new HashSet<>(Arrays.asList(dependencies))) 
            : Collections.emptySet();
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isPauseable() {
        return pauseable;
    }

    /**
     * Get the modules this module depends on.
     */
    public Set<Modules> getDependencies() {
        return dependencies;
    }

    /**
     * Check if this module has any dependencies.
     */
    public boolean hasDependencies() {
        return !dependencies.isEmpty();
    }

    /**
     * Get Modules enum from module ID (case-insensitive), or null if none matches.
     */
    public static Modules fromId(String id) {
        for (Modules module : values()) {
            if (module.id.equalsIgnoreCase(id)) {
                return module;
            }
        }
        return null;
    }
}
