/*
 * Registers the name "unlink" as an alias that forwards every call unchanged to one
 * DisconnectCommand. The unlink and disconnect commands therefore behave the same for identical
 * plugin, sender and arguments.
 */
package me.nordavio.discordsynthesis.core.commands;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.IDiscordSynthesisCommand;

public class UnlinkCommand implements IDiscordSynthesisCommand {

    /**
     * Created once in the constructor and reused for every execute call.
     */
    private final DisconnectCommand disconnectCommand;

    public UnlinkCommand() {
        this.disconnectCommand = new DisconnectCommand();
    }

    @Override
    public String getName() {
        return "unlink";
    }

    @Override
    public void execute(IDiscordSynthesis plugin, IDSPlayer sender, String[] args) {
        disconnectCommand.execute(plugin, sender, args);
    }
}
