/*
 * Keeps a fixed list of command names and decides which of them to register, based on the current
 * module state. Each command is either registered unconditionally or tied to one module. The
 * constructor builds the list once. getCommandsToRegister and shouldRegister(String) consult
 * ModuleGuard at call time, so their answers follow module toggles without rebuilding the list. A
 * name that is absent from the list is reported as not to be registered.
 */
package me.nordavio.discordsynthesis.core.managers;

import java.util.ArrayList;
import java.util.List;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;

/**
 * Centralized command registration with module guards
 */
public class CommandRegistration {

    private final IDiscordSynthesis plugin;
    /**
     * Filled once by the constructor, in definition order; getCommandsToRegister returns its
     * subset in that same order.
     */
    private final List<CommandDefinition> commands;

    /**
     * Command definition with module requirement
     */
    public static class CommandDefinition {
        private final String name;
        private final Modules requiredModule;
        /**
         * When true, the module requirement is ignored entirely.
         */
        private final boolean alwaysRegister;

        public CommandDefinition(String name, Modules requiredModule, boolean alwaysRegister) {
            this.name = name;
            this.requiredModule = requiredModule;
            this.alwaysRegister = alwaysRegister;
        }

        public String getName() {
            return name;
        }

        public Modules getRequiredModule() {
            return requiredModule;
        }

        /**
         * Precedence is alwaysRegister first, then a null module meaning no requirement, otherwise
         * the module's enabled state. For example, "pin" with AUTHORIZATION disabled yields false.
         */
        public boolean shouldRegister(IDiscordSynthesis plugin) {
            if (alwaysRegister) {
                return true;
            }

            if (requiredModule == null) {
                return true;
            }

            return ModuleGuard.isEnabled(plugin, requiredModule);
        }
    }

    public CommandRegistration(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.commands = new ArrayList<>();

        // Define all commands
        defineCommands();
    }

    /**
     * Define all commands with their module requirements
     */
    private void defineCommands() {
        // Core commands (always registered)
        commands.add(new CommandDefinition("ds", null, true));
        commands.add(new CommandDefinition("connect", null, true));
        commands.add(new CommandDefinition("link", null, true));
        commands.add(new CommandDefinition("disconnect", null, true));
        commands.add(new CommandDefinition("unlink", null, true));
        commands.add(new CommandDefinition("verify", null, true));

        // Module-dependent commands
        commands.add(new CommandDefinition("discord", Modules.DISCORD_COMMAND, false));
        commands.add(new CommandDefinition("broadcast", Modules.BROADCASTING, false));
        // "report" and "reports" share REPORTING, so toggling that one module adds or drops both
        // commands.
        commands.add(new CommandDefinition("report", Modules.REPORTING, false));
        commands.add(new CommandDefinition("reports", Modules.REPORTING, false));
        commands.add(new CommandDefinition("reportbug", Modules.BUG_REPORT, false));
        commands.add(new CommandDefinition("pin", Modules.AUTHORIZATION, false));
    }

    /**
     * Get all commands that should be registered based on current module states
     * @return List of command definitions to register
     */
    public List<CommandDefinition> getCommandsToRegister() {
        // A fresh list on each call, so callers that modify it leave the stored definitions
        // unchanged.
        List<CommandDefinition> toRegister = new ArrayList<>();

        for (CommandDefinition cmd : commands) {
            if (cmd.shouldRegister(plugin)) {
                toRegister.add(cmd);
            }
        }

        return toRegister;
    }

    /**
     * Check if a specific command should be registered
     * @param commandName The command name
     * @return true if should be registered
     */
    public boolean shouldRegister(String commandName) {
        // The name match ignores case and uses the first matching definition. For example, "DS"
        // matches "ds" and returns true, while an unknown name returns false rather than failing.
        return commands.stream()
                .filter(cmd -> cmd.getName().equalsIgnoreCase(commandName))
                .findFirst()
                .map(cmd -> cmd.shouldRegister(plugin))
                .orElse(false);
    }
}
