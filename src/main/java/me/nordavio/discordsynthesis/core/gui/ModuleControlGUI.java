/*
 * Builds the chest menus through which a player views and changes each module's state: a grid of
 * every Modules constant, an action menu for one module, and a menu of pause durations. Whether a
 * module is enabled is stored as a boolean field on the config's ConfigRoot.Modules object. The
 * field is found by reflection under the module's id and saved with savePluginConfig. Pause state
 * comes from the PauseManager as a map keyed by module. Each state-changing action ends by calling
 * openModuleList, so the list is rebuilt from fresh config and pause data.
 */
package me.nordavio.discordsynthesis.core.gui;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.ConfigRoot;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.managers.PauseManager;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;

/**
 * GUI for controlling plugin modules
 */
public class ModuleControlGUI {
    
    /**
     * The only field; menus keep no state of their own and read config and pause data each time
     * they are built.
     */
    private final IDiscordSynthesis plugin;
    
    public ModuleControlGUI(IDiscordSynthesis plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Opens the module list
     */
    public void openModuleList(IDSPlayer player) {
        PauseManager pauseManager = plugin.getCore().getPauseManager();
        // Without a PauseManager the empty map shows every module as not paused, and the pause and
        // unpause actions later change nothing.
        Map<Modules, Long> pausedModules = pauseManager != null ? pauseManager.getPausedModules() : Map.of();
        
        GUIBuilder builder = new GUIBuilder(plugin, player)
                .title("&6&l✦ &eModule Control &6&l✦")
                .size(6)
                .fillBorder("YELLOW_STAINED_GLASS_PANE");
        
        // Header
        builder.item(4, "REDSTONE_LAMP",
                "&e&l⚙ Module Manager",
                null,
                "&7Control all plugin modules",
                "&7from this central panel",
                "",
                "&aGreen &7= Enabled",
                "&cRed &7= Disabled",
                "&6Orange &7= Paused");
        
        // Back goes to the admin main menu for whoever clicked.
        builder.backButton((clicker) -> new AdminPanelGUI(plugin).openMainMenu(clicker));
        
        // Display modules
        Modules[] allModules = Modules.values();
        // Module buttons start at slot 10, the second column of the second row, just inside the
        // yellow border.
        int slot = 10;
        
        for (Modules module : allModules) {
            boolean enabled = isModuleEnabled(module);
            // Paused is checked before enabled below, so a paused module shows orange whatever its
            // config flag says.
            boolean paused = pausedModules.containsKey(module);
            
            String material;
            String color;
            List<String> lore = new ArrayList<>();
            
            if (paused) {
                material = "ORANGE_CONCRETE";
                color = "&6";
                lore.add("&6&l" + "⏸" + " PAUSED");
                // The map value is the remaining pause time; zero or less is shown as an
                // indefinite pause instead of a formatted duration.
                long timeLeft = pausedModules.get(module);
                if (timeLeft > 0) {
                    lore.add("&7Time left: &e" + PauseManager.formatDuration(timeLeft));
                } else {
                    lore.add("&7Paused &eIndefinitely");
                }
            } else if (enabled) {
                material = "LIME_CONCRETE";
                color = "&a";
                lore.add("&a&l" + "✓" + " ENABLED");
                lore.add("&7Module is &aactive &7and running");
            } else {
                material = "RED_CONCRETE";
                color = "&c";
                lore.add("&c&l" + "✗" + " DISABLED");
                lore.add("&7Module is currently &cinactive");
            }
            
            lore.add("");
            lore.add("&e&l▸ Actions:");
            // The left-click hint is left out for paused modules, which get the Shift+Click
            // unpause hint instead.
            if (!paused) {
                lore.add("&7Left Click: " + (enabled ? "&cDisable" : "&aEnable"));
            }
            lore.add("&7Right Click: &6Pause Options");
            if (paused) {
                lore.add("&7Shift+Click: &fUnpause");
            }
            
            // enabled and paused are captured here, so the action menu shows the state as it was
            // when this list was drawn, not at click time.
            builder.item(slot, material,
                    color + "&l" + module.getDisplayName(),
                    (clicker) -> {
                        // Any click opens the action menu for this module
                        openModuleActions(player, module, enabled, paused);
                    },
                    lore.toArray(new String[0]));
            
            slot++;
            // Skips the right border column and the next row's left border. Slot 16 becomes 17,
            // and 17 % 9 == 8, so it jumps to 19; likewise 26 jumps to 28. That gives seven
            // buttons per row.
            if ((slot % 9) == 8) slot += 2;
        }
        
        builder.buildAndOpen();
    }
    
    /**
     * Opens module action menu
     */
    private void openModuleActions(IDSPlayer player, Modules module, boolean enabled, boolean paused) {
        // enabled and paused come from the list's snapshot; only the pause menu's back button
        // passes freshly read values.
        GUIBuilder builder = new GUIBuilder(plugin, player)
                .title("&6" + module.getDisplayName() + " &e⚙")
                .size(4)
                .fillBorder("ORANGE_STAINED_GLASS_PANE");
        
        // Toggle module
        builder.item(11, enabled ? "RED_CONCRETE" : "LIME_CONCRETE",
                enabled ? "&c&lDisable Module" : "&a&lEnable Module",
                (clicker) -> {
                    // Writes the opposite of the snapshot flag. toggleModule does not reopen any
                    // menu, so the next line redraws the list from the updated config.
                    toggleModule(player, module, enabled);
                    openModuleList(player);
                },
                enabled ? "&7Click to &cdisable &7this module" : "&7Click to &aenable &7this module",
                "",
                enabled ? "&cModule will stop functioning" : "&aModule will start working",
                enabled ? "&cuntil re-enabled" : "&aimmediately");
        
        // Pause options
        builder.item(13, "CLOCK",
                "&6&lPause Options",
                (clicker) -> openPauseOptions(player, module),
                "&7Temporarily pause this module",
                "&7for a specific duration",
                "",
                "&e▸ Click for pause durations");
        
        // Unpause
        builder.item(15, "LIME_CONCRETE",
                "&a&lUnpause Module",
                (clicker) -> {
                    // A message is sent only when the PauseManager reports a removed pause; the
                    // list is reopened either way.
                    unpauseModule(player, module);
                    openModuleList(player);
                },
                "&7Resume module operation",
                "&7immediately",
                "",
                paused ? "&aClick to unpause" : "&7Not currently paused");
        
        builder.backButton((clicker) -> openModuleList(clicker));
        builder.buildAndOpen();
    }
    
    /**
     * Opens pause options menu
     */
    private void openPauseOptions(IDSPlayer player, Modules module) {
        GUIBuilder builder = new GUIBuilder(plugin, player)
                .title("&6⏸ Pause: &e" + module.getDisplayName())
                .size(4)
                .fillBorder("YELLOW_STAINED_GLASS_PANE");
        
        // The seven options fill slots 10 to 16 exactly, one inner row of this four-row menu, so
        // no border skip is needed.
        int slot = 10;
        
        // Quick pause options
        builder.item(slot++, "CLOCK",
                "&e&l30 Seconds",
                (clicker) -> pauseModule(player, module, 30),
                "&7Pause for &e30 seconds",
                "",
                "&e▸ Quick pause");
        
        // Durations are in seconds: 300 = 5 × 60, 900 = 15 × 60, 3600 = one hour, 21600 = 6 ×
        // 3600. The Indefinitely option passes 0, which pauseModule reports as indefinite because
        // only values above 0 get a duration.
        builder.item(slot++, "CLOCK",
                "&e&l5 Minutes",
                (clicker) -> pauseModule(player, module, 300),
                "&7Pause for &e5 minutes",
                "",
                "&e▸ Short break");
        
        builder.item(slot++, "CLOCK",
                "&e&l15 Minutes",
                (clicker) -> pauseModule(player, module, 900),
                "&7Pause for &e15 minutes",
                "",
                "&e▸ Medium duration");
        
        builder.item(slot++, "CLOCK",
                "&e&l30 Minutes",
                (clicker) -> pauseModule(player, module, 1800),
                "&7Pause for &e30 minutes",
                "",
                "&e▸ Half hour pause");
        
        builder.item(slot++, "CLOCK",
                "&e&l1 Hour",
                (clicker) -> pauseModule(player, module, 3600),
                "&7Pause for &e1 hour",
                "",
                "&e▸ Extended pause");
        
        builder.item(slot++, "CLOCK",
                "&e&l6 Hours",
                (clicker) -> pauseModule(player, module, 21600),
                "&7Pause for &e6 hours",
                "",
                "&e▸ Long duration");
        
        // Indefinite
        builder.item(slot++, "BEDROCK",
                "&c&lIndefinitely",
                (clicker) -> pauseModule(player, module, 0),
                "&7Pause &cuntil manually unpaused",
                "",
                "&c▸ Manual unpause required");
        
        // Unlike the list's buttons, this back button rereads the enabled and paused state, so a
        // change made meanwhile is shown.
        builder.backButton((clicker) -> openModuleActions(player, module, isModuleEnabled(module), isPausedModule(module)));
        builder.buildAndOpen();
    }
    
    /**
     * Toggles module enabled/disabled state
     */
    private void toggleModule(IDSPlayer player, Modules module, boolean currentState) {
        // Any exception from the config lookup, the save or the reflective write is sent to the
        // player as a chat message instead of propagating. One example is setBoolean on a field
        // that is not boolean.
        try {
            ConfigRoot config = plugin.getCore().getConfigurationService().getConfig();
            ConfigRoot.Modules modules = config.getModules();
            
            // Use reflection to toggle
            Field field = getModuleField(module);
            if (field != null) {
                // setAccessible lets the reflective read and write reach the field even if it is
                // not public.
                field.setAccessible(true);
                field.setBoolean(modules, !currentState);
                
                // The change is made on the in-memory config object first and then persisted, so
                // the saved config matches it.
                plugin.getCore().getConfigurationService().savePluginConfig();
                
                String action = !currentState ? "&aenabled" : "&cdisabled";
                MessageBuilder.create(plugin)
                        .text("&e" + module.getDisplayName() + " &7has been " + action + "&7!")
                        .sendTo(player);
            } else {
                // getModuleField returns null when no declared field matches the module id, so the
                // player is told to edit the config by hand.
                MessageBuilder.create(plugin)
                        .text("&cFailed to toggle module. Please edit config.yml manually.")
                        .sendTo(player);
            }
        } catch (Exception e) {
            MessageBuilder.create(plugin)
                    .text("&cError toggling module: " + e.getMessage())
                    .sendTo(player);
        }
    }
    
    /**
     * Pauses a module
     */
    private void pauseModule(IDSPlayer player, Modules module, long durationSeconds) {
        // With no PauseManager nothing is paused and no message is sent, yet the list still
        // reopens.
        PauseManager pauseManager = plugin.getCore().getPauseManager();
        if (pauseManager != null) {
            pauseManager.pauseModule(module, durationSeconds);
            
            // Example: 300 gives " for " plus formatDuration(300); 0 gives " indefinitely".
            String duration = durationSeconds > 0 
                    ? " for &e" + PauseManager.formatDuration(durationSeconds)
                    : " &eindefinitely";
            
            MessageBuilder.create(plugin)
                    .text("&6⏸ &ePaused &6" + module.getDisplayName() + duration)
                    .sendTo(player);
        }
        openModuleList(player);
    }
    
    /**
     * Unpauses a module
     */
    private void unpauseModule(IDSPlayer player, Modules module) {
        PauseManager pauseManager = plugin.getCore().getPauseManager();
        // Short-circuiting keeps a null manager from being called, and the message depends on
        // unpauseModule returning true.
        if (pauseManager != null && pauseManager.unpauseModule(module)) {
            MessageBuilder.create(plugin)
                    .text("&a▶ &2Unpaused &a" + module.getDisplayName())
                    .sendTo(player);
        }
        openModuleList(player);
    }
    
    /**
     * Checks if a module is enabled
     */
    private boolean isModuleEnabled(Modules module) {
        // A missing field, a non-Boolean value or any exception all read as disabled, so an
        // unmapped module shows red in the list.
        try {
            ConfigRoot config = plugin.getCore().getConfigurationService().getConfig();
            ConfigRoot.Modules modules = config.getModules();
            
            Field field = getModuleField(module);
            if (field != null) {
                field.setAccessible(true);
                Object value = field.get(modules);
                // The instanceof check guards the cast: a null or non-Boolean field value yields
                // false instead of a ClassCastException.
                return value instanceof Boolean && (Boolean) value;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    
    /**
     * Checks if a module is paused
     */
    private boolean isPausedModule(Modules module) {
        // Reads live pause state, used by the pause menu's back button instead of the list's
        // snapshot.
        PauseManager pauseManager = plugin.getCore().getPauseManager();
        return pauseManager != null && pauseManager.isPaused(module);
    }
    
    /**
     * Gets the field in ConfigRoot.Modules for a given module
     */
    private Field getModuleField(Modules module) {
        // The module's id must equal a field name declared directly on the runtime class of the
        // config's Modules object. getDeclaredField ignores inherited fields. Any failure,
        // including NoSuchFieldException, becomes null.
        try {
            ConfigRoot config = plugin.getCore().getConfigurationService().getConfig();
            ConfigRoot.Modules modules = config.getModules();
            Class<?> clazz = modules.getClass();
            return clazz.getDeclaredField(module.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
