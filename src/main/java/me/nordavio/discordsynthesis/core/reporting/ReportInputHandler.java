/*
 * Keeps track of players who have picked a report to resolve or reject and are expected to type a
 * reason next, then turns that reason into the action. Callers store the report id and action with
 * registerPendingInput, keyed by the player's UUID in a static map that every caller shares. When
 * processInput later receives the player's text, it takes the entry out of the map and carries out
 * the action. On a Spigot server in proxy mode with proxy messaging present, it forwards the
 * action to the proxy; otherwise it calls ReportingCore to apply it directly.
 */
package me.nordavio.discordsynthesis.core.reporting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.PluginType;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;

/**
 * Handles player input for report resolve/reject reasons.
 */
public class ReportInputHandler {
    
    /**
     * Holds one entry per player UUID; it lives as long as the class, so an entry stays until
     * processInput consumes it.
     */
    private static final Map<UUID, PendingReportInput> pendingInputs = new HashMap<>();
    
    public enum InputType {
        RESOLVE,
        REJECT
    }
    
    /**
     * Pairs the report id with the action that the player's next input completes.
     */
    private static class PendingReportInput {
        private final long reportId;
        private final InputType inputType;
        
        public PendingReportInput(long reportId, InputType inputType) {
            this.reportId = reportId;
            this.inputType = inputType;
        }
        
        public long getReportId() {
            return reportId;
        }
        
        public InputType getInputType() {
            return inputType;
        }
    }
    
    /**
     * Register a pending input for a player.
     */
    public static void registerPendingInput(IDSPlayer player, long reportId, InputType type) {
        // The player's id string must be a valid UUID, or UUID.fromString throws. A second
        // registration for the same player replaces the first.
        pendingInputs.put(UUID.fromString(player.getUniqueId()), new PendingReportInput(reportId, type));
    }
    
    /**
     * Check if a player has a pending input.
     */
    public static boolean hasPendingInput(UUID uuid) {
        return pendingInputs.containsKey(uuid);
    }
    
    /**
     * Process input for a player.
     * @return true if input was processed, false if no pending input
     */
    public static boolean processInput(IDiscordSynthesis synthesis, IDSPlayer player, String reason) {
        ConfigUtil util = new ConfigUtil(synthesis);
        UUID uuid = UUID.fromString(player.getUniqueId());
        
        if (!pendingInputs.containsKey(uuid)) {
            return false;
        }
        
        // The entry is taken out before dispatching, so each registration is used at most once. A
        // repeated message from the same player returns false, even if the dispatch below throws.
        PendingReportInput input = pendingInputs.get(uuid);
        pendingInputs.remove(uuid);
        
        // Cross-server sync: if on Spigot with proxy mode, send action to the proxy
        switch (input.getInputType()) {
            case RESOLVE:
                // All three conditions must hold to forward: Spigot platform, proxy mode in the
                // core config, and a non-null proxy messaging object. Otherwise the report is
                // resolved on this server.
                if (synthesis.getCore().getPluginType() == PluginType.SPIGOT && 
                    util.core().isProxyMode() && synthesis.getCore().getProxyMessaging() != null) {
                    // Proxy mode: send to the proxy
                    List<String> data = new ArrayList<>();
                    // The list order is player name, report id as decimal text (report 42 becomes
                    // "42"), the action word, then the reason exactly as typed.
                    data.add(player.getName());
                    data.add(String.valueOf(input.getReportId()));
                    data.add("resolve");
                    data.add(reason);
                    synthesis.getCore().getProxyMessaging().sendMessage("report_gui_action", data);
                } else {
                    // Otherwise: process locally
                    ReportingCore.resolveReport(synthesis, input.getReportId(), player.getName(), reason);
                }
                break;
            case REJECT:
                // Same routing as RESOLVE, but it sends the word "reject" and the local path calls
                // rejectReport.
                if (synthesis.getCore().getPluginType() == PluginType.SPIGOT && 
                    util.core().isProxyMode() && synthesis.getCore().getProxyMessaging() != null) {
                    // Proxy mode: send to the proxy
                    List<String> data = new ArrayList<>();
                    data.add(player.getName());
                    data.add(String.valueOf(input.getReportId()));
                    data.add("reject");
                    data.add(reason);
                    synthesis.getCore().getProxyMessaging().sendMessage("report_gui_action", data);
                } else {
                    // Otherwise: process locally
                    ReportingCore.rejectReport(synthesis, input.getReportId(), player.getName(), reason);
                }
                break;
        }
        
        // True means only that a pending entry was consumed and dispatched. It says nothing about
        // whether the proxy or ReportingCore succeeded.
        return true;
    }
}
