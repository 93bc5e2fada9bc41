package me.nordavio.discordsynthesis.core.exceptions;

/**
 * Exception thrown when a required service is not found.
 */
public class ServiceNotFoundException extends DiscordSynthesisException {
	
	public ServiceNotFoundException(final Class<?> serviceClass) {
		// getName gives the fully qualified name, so the message includes the package.
		super("Required service not found: " + serviceClass.getName());
	}
	
	public ServiceNotFoundException(final String serviceName) {
		super("Required service not found: " + serviceName);
	}
}
