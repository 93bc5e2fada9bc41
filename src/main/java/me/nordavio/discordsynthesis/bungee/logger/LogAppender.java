package me.nordavio.discordsynthesis.bungee.logger;

import java.text.MessageFormat;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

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
            // Fills {0}-style placeholders from the record parameters, so a message containing a
            // stray quote or brace is formatted by MessageFormat rules.
            String message = MessageFormat.format(record.getMessage(), record.getParameters());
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
