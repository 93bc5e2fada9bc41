// Stand-in for the Spigot server's command map (org.bukkit.command.CommandMap, implemented by the host).
package stubs.spigot;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

/**
 * Commands by label: each under its name, its aliases and "prefix:label". As in Bukkit, a label
 * already taken keeps its first command (the prefixed label still reaches the later one), and the
 * executor checks its own permission.
 */
final class Commands implements CommandMap {
    private final Map<String, Command> known = new ConcurrentHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase().trim();
        boolean named = put(command.getName(), prefix, command);
        for (String alias : command.getAliases()) {
            put(alias, prefix, command);
        }
        return named;
    }

    private boolean put(String label, String prefix, Command command) {
        label = label.toLowerCase().trim();
        known.put(prefix + ":" + label, command);
        return known.putIfAbsent(label, command) == null;
    }

    /** As Bukkit's completion of a typed line: the command's suggestions for its last argument. */
    List<String> complete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        Command command = known.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** False when no command has the line's label; an executor's failure is reported to the sender. */
    boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        Command command = known.get(words[0].toLowerCase());
        if (command == null) {
            return false;
        }
        // Bukkit's dispatch throws a CommandException for the server to report; this stub logs the
        // failure and tells the sender itself.
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            LogManager.getLogger("Server").error("Unhandled exception executing '" + line + "' in " + command.getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }
}
