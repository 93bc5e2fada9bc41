/*
 * Feeds every Log4j event that reaches this appender into ConsoleLogHandler as its formatted text
 * and level name, such as "INFO".
 */
package me.nordavio.discordsynthesis.velocity.logger;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.util.ConsoleLogHandler;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;

public class LogAppender extends AbstractAppender {

  private final ConsoleLogHandler handler;

  public LogAppender(IDiscordSynthesis instance) {
    // No filter or layout is given, since only the formatted message is used. start() puts the
    // appender in the started state Log4j expects before it accepts events.
    super("MyLogAppender", null, null);
    this.handler = new ConsoleLogHandler(instance);
    start();
  }

  @Override
  public void append(LogEvent event) {
    handler.handleLog(
        event.getMessage().getFormattedMessage(),
        event.getLevel().toString()
    );
  }
}
