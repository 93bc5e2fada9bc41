package me.nordavio.discordsynthesis.core.util;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.constants.Modules;

@SuppressWarnings("unused")
public class ModuleGuard {

    /**
     * Checks if a module is enabled.
     *
     * @param synthesis The plugin instance
     * @param module Module to check
     * @return true if module is enabled, false otherwise
     */
    public static boolean isEnabled(IDiscordSynthesis synthesis, Modules module) {
        // A new ConfigUtil is made on every check, so the current module settings are read each
        // call.
        ConfigUtil config = new ConfigUtil(synthesis);
        return config.isModuleEnabled(module);
    }

    /**
     * Checks if a module is enabled and sends error message if not.
     *
     * @param synthesis The plugin instance
     * @param player Player handle
     * @param module Module to check
     * @return true if module is enabled, false otherwise
     */
    public static boolean requireModule(IDiscordSynthesis synthesis, IDSPlayer player, Modules module) {
        // Sends a fixed red message naming the module, and the player sees the usual prefix from
        // MessageBuilder.
        if (!isEnabled(synthesis, module)) {
            ConfigUtil config = new ConfigUtil(synthesis);
            MessageBuilder.create(synthesis)
                    .text("&c" + module.getDisplayName() + " module is not enabled!")
                    .sendTo(player);
            return false;
        }
        return true;
    }

    /**
     * Checks if a module is enabled and sends custom error message if not.
     *
     * @param synthesis The plugin instance
     * @param player Player handle
     * @param module Module to check
     * @param customMessage Custom error message
     * @return true if module is enabled, false otherwise
     */
    public static boolean requireModule(IDiscordSynthesis synthesis, IDSPlayer player, Modules module, String customMessage) {
        if (!isEnabled(synthesis, module)) {
            MessageBuilder.create(synthesis)
                    .text(synthesis.colorCode(customMessage))
                    .sendTo(player);
            return false;
        }
        return true;
    }

    /**
     * Checks if all specified modules are enabled.
     *
     * @param synthesis The plugin instance
     * @param modules Modules to check
     * @return true if all modules are enabled, false otherwise
     */
    public static boolean allEnabled(IDiscordSynthesis synthesis, Modules... modules) {
        // Stops at the first disabled module; an empty argument list counts as all enabled.
        for (Modules module : modules) {
            if (!isEnabled(synthesis, module)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if any of the specified modules are enabled.
     *
     * @param synthesis The plugin instance
     * @param modules Modules to check
     * @return true if at least one module is enabled, false otherwise
     */
    public static boolean anyEnabled(IDiscordSynthesis synthesis, Modules... modules) {
        // Stops at the first enabled module; an empty argument list yields false.
        for (Modules module : modules) {
            if (isEnabled(synthesis, module)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if all specified modules are enabled and sends error message if any
     * are disabled.
     *
     * @param synthesis The plugin instance
     * @param player Player handle
     * @param modules Modules to check
     * @return true if all modules are enabled, false otherwise
     */
    public static boolean requireAllModules(IDiscordSynthesis synthesis, IDSPlayer player, Modules... modules) {
        // Stops at the first disabled module, so the player gets a message for that one only.
        for (Modules module : modules) {
            if (!requireModule(synthesis, player, module)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if a module's dependencies are satisfied.
     *
     * @param synthesis The plugin instance
     * @param module Module to check dependencies for
     * @return true if all dependencies are met, false otherwise
     */
    public static boolean areDependenciesSatisfied(IDiscordSynthesis synthesis,
            Modules module) {
        // Modules without dependencies are always satisfied.
        if (!module.hasDependencies()) {
            return true;
        }

        for (final Modules dependency : module.getDependencies()) {
            if (!isEnabled(synthesis, dependency)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Validates all enabled modules and logs warnings for any with unmet
     * dependencies.
     *
     * @param synthesis The plugin instance
     * @return true if all enabled modules have their dependencies satisfied
     */
    public static boolean validateAllModuleDependencies(IDiscordSynthesis synthesis) {
        boolean allValid = true;

        // Checks every module so that all problems are logged, not just the first; disabled
        // modules are skipped because their dependencies do not matter.
        for (final Modules module : Modules.values()) {
            if (!isEnabled(synthesis, module)) {
                continue;
            }

            if (!areDependenciesSatisfied(synthesis, module)) {
                allValid = false;
                final StringBuilder missingDeps = new StringBuilder();

                // Dependencies are checked again to list only the disabled ones, joined with
                // commas, e.g. "A, B".
                for (final Modules dependency : module.getDependencies()) {
                    if (!isEnabled(synthesis, dependency)) {
                        if (missingDeps.length() > 0) {
                            missingDeps.append(", ");
                        }
                        missingDeps.append(dependency.getDisplayName());
                    }
                }

                synthesis.getLogger().warning(
                        String.format(
                                "Module '%s' is enabled but requires the following disabled module(s): %s",
                                module.getDisplayName(),
                                missingDeps.toString()
                        )
                );
                synthesis.getLogger().warning(
                        String.format(
                                "Please enable %s in modules.yml or disable '%s' to avoid issues.",
                                missingDeps.toString(),
                                module.getDisplayName()
                        )
                );
            }
        }

        return allValid;
    }

    /**
     * Formats a camelCase module name into a human-readable format. Converts
     * "discordLink" to "Discord Link".
     *
     * @param camelCase The camelCase string
     * @return Formatted human-readable string
     */
    private static String formatModuleName(final String camelCase) {
        // Puts a space before each capital letter and trims, e.g. "discordLink" gives "discord
        // Link", then "Discord Link". Empty input makes substring fail.
        final String result = camelCase.replaceAll("([A-Z])", " $1").trim();
        return result.substring(0, 1).toUpperCase() + result.substring(1);
    }
}
