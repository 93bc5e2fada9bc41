package me.nordavio.discordsynthesis.core.exceptions;

/**
 * Thrown when the configuration files cannot be loaded or written.
 */
public class ConfigurationException extends DiscordSynthesisException {

    /**
     * Keeps the underlying cause so it stays in the stack trace.
     */
    public ConfigurationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
