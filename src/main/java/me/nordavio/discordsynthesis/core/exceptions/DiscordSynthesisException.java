package me.nordavio.discordsynthesis.core.exceptions;

/**
 * Base exception for DiscordSynthesis-related errors.
 * This is a checked exception.
 */
public class DiscordSynthesisException extends Exception {
	
	/**
	 * Checked, so callers must catch or declare it.
	 */
	public DiscordSynthesisException(final String message) {
		super(message);
	}
	
	/**
	 * Keeps the underlying cause, so its stack trace stays attached to the wrapped error.
	 */
	public DiscordSynthesisException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
	public DiscordSynthesisException(final Throwable cause) {
		super(cause);
	}
}
