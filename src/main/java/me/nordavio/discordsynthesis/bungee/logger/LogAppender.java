package me.nordavio.discordsynthesis.bungee.logger;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.util.ConsoleLogHandler;

/**
 * Mirrors proxy log records of INFO level and above to the console-log handler.
 */
public class LogAppender extends Handler {
    private final ConsoleLogHandler handler;

    public LogAppender(DiscordSynthesis synthesis) {
        this.handler = new ConsoleLogHandler(synthesis);
    }

    @Override
    public void publish(LogRecord record) {
        if (record.getLevel().intValue() >= Level.INFO.intValue()) {
            // Fills {0}-style placeholders from the record parameters as the console's formatter
            // does, so a message without parameters, or one that fails to format, stays as logged.
            String message = new SimpleFormatter().formatMessage(record);
            handler.handleLog(message, record.getLevel().toString());
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
