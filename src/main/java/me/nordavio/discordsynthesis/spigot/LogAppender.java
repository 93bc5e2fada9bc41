/*
 * Feeds every Log4j event's formatted message and level name into a ConsoleLogHandler created for
 * the given core.
 */
package me.nordavio.discordsynthesis.spigot;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.util.ConsoleLogHandler;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

public class LogAppender extends AbstractAppender {

    private final ConsoleLogHandler handler;

    public LogAppender(IDiscordSynthesis synthesis) {
        super("MyLogAppender", null, null);
        handler = new ConsoleLogHandler(synthesis);
        // Appenders begin stopped, so starting here lets this one take events as soon as it is
        // attached.
        start();
    }

    @Override
    public void append(LogEvent event) {
        handler.handleLog(event.getMessage().getFormattedMessage(), event.getLevel().toString());
    }
}
