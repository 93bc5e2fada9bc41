// Stand-in for Velocity's command manager, as the running proxy needs it.
package stubs.velocity;

import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.command.CommandExecuteEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Commands by lowercase alias. A line runs on the task pool after CommandExecuteEvent, as on the
 * real proxy; the future is false when no proxy command has that name.
 */
final class Commands implements CommandManager {
    private record Meta(Collection<String> getAliases, Object getPlugin) implements CommandMeta {
    }

    private record Invocation(CommandSource source, String[] arguments) implements SimpleCommand.Invocation {
    }

    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final EventBus events;
    private final Tasks tasks;

    Commands(EventBus events, Tasks tasks) {
        this.events = events;
        this.tasks = tasks;
    }

    @Override
    public CommandMeta.Builder metaBuilder(String alias) {
        List<String> aliases = new ArrayList<>(List.of(alias));
        return new CommandMeta.Builder() {
            private Object plugin;

            @Override
            public CommandMeta.Builder aliases(String... more) {
                aliases.addAll(List.of(more));
                return this;
            }

            @Override
            public CommandMeta.Builder plugin(Object owner) {
                plugin = owner;
                return this;
            }

            @Override
            public CommandMeta build() {
                return new Meta(List.copyOf(aliases), plugin);
            }
        };
    }

    @Override
    public void register(CommandMeta meta, Command command) {
        meta.getAliases().forEach(alias -> commands.put(alias.toLowerCase(Locale.ROOT), command));
    }

    @Override
    public CompletableFuture<Boolean> executeAsync(CommandSource source, String cmdLine) {
        return CompletableFuture.supplyAsync(() -> {
            events.fire(new CommandExecuteEvent(source, cmdLine));
            String[] words = cmdLine.trim().split("\\s+");
            // The CommandExecuteEvent result is ignored in this stub, only a SimpleCommand is run,
            // and its hasPermission is not checked; on Velocity a denied event stops the command,
            // and RawCommand and BrigadierCommand commands run as well.
            if (!(commands.get(words[0].toLowerCase(Locale.ROOT)) instanceof SimpleCommand command)) {
                return false;
            }
            command.execute(new Invocation(source, Arrays.copyOfRange(words, 1, words.length)));
            return true;
        }, tasks.runner());
    }
}
