package me.nordavio.discordsynthesis.core.managers;

import java.util.HashSet;
import java.util.Set;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;

/**
 * This class is used to manage the Discord Synthesis commands
 */
public class CommandsManager implements Lifecycle {
	// Registered command instances
	private Set<IDiscordSynthesisCommand> pluginCommands = new HashSet<>();

	@Override
	public void initialize() {
		// No initialization needed
	}

	@Override
	public void shutdown() {
		pluginCommands.clear();
	}

	@Override
	public void reload() {
		// Commands don't need configuration
	}

	/**
	 * This function is used to register a command
	 * @param command Command Instance | Extends from IDiscordSynthesisCommand
	 */
	public void registerCommand(IDiscordSynthesisCommand command) {
		pluginCommands.add(command);
	}

	/**
	 * This function is used to execute a command
	 * @param plugin Discord Synthesis instance
	 * @param sender Command Sender
	 * @param command Command Name
	 * @param args Command Arguments
	 * @return Always true
	 */
	public boolean executeCommand(IDiscordSynthesis plugin, IDSPlayer sender, String command, String[] args) {
		// Check if the command exists
		if (pluginCommands.stream().noneMatch(c -> c.getName().equalsIgnoreCase(command))) {
			return true;
		}

		// Execute the command
		pluginCommands.stream().filter(c -> c.getName().equalsIgnoreCase(command)).findFirst().get().execute(plugin, sender, args);
		return true;
	}
}
