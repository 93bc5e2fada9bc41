/*
 * Static wrappers over java.util.logging that add a bracketed suffix to a message and log it at a
 * fixed level, passing the exception on when one is given. The varargs methods read their extra
 * arguments as alternating key/value pairs. handleDatabaseError instead joins its details in
 * order. handle logs at WARNING unless a Level is passed, and warn, error and info map to warning,
 * severe and info.
 */
package me.nordavio.discordsynthesis.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorHandler {

    public static void handle(Logger logger, Exception e, String context) {
        logger.log(Level.WARNING, context, e);
    }

    /**
     * A call with no extra arguments resolves to the three-argument handle above, because Java
     * prefers a non-varargs overload.
     */
    public static void handle(Logger logger, Exception e, String context, Object... contextArgs) {
        StringBuilder contextBuilder = new StringBuilder(context);

        // Add context arguments if provided
        if (contextArgs.length > 0) {
            contextBuilder.append(" [Context: ");
            // i steps by two and stops before the last index, so only complete pairs print. ("id",
            // 5, "name", "x") appends " [Context: id=5, name=x]", and a trailing unpaired argument
            // is not printed.
            for (int i = 0; i < contextArgs.length - 1; i += 2) {
                if (i > 0) {
                    contextBuilder.append(", ");
                }
                contextBuilder.append(contextArgs[i]).append("=").append(contextArgs[i + 1]);
            }
            contextBuilder.append("]");
        }

        logger.log(Level.WARNING, contextBuilder.toString(), e);
    }

    public static void handle(Logger logger, Level level, Exception e, String context) {
        logger.log(level, context, e);
    }

    public static void warn(Logger logger, String message) {
        logger.warning(message);
    }

    public static void warn(Logger logger, String message, Object... contextArgs) {
        StringBuilder messageBuilder = new StringBuilder(message);

        if (contextArgs.length > 0) {
            // Uses the same pairing as handle, but the suffix has no "Context:" label, e.g. "msg
            // [id=5]".
            messageBuilder.append(" [");
            for (int i = 0; i < contextArgs.length - 1; i += 2) {
                if (i > 0) {
                    messageBuilder.append(", ");
                }
                messageBuilder.append(contextArgs[i]).append("=").append(contextArgs[i + 1]);
            }
            messageBuilder.append("]");
        }

        logger.warning(messageBuilder.toString());
    }

    public static void error(Logger logger, String message) {
        logger.severe(message);
    }

    public static void error(Logger logger, String message, Object... contextArgs) {
        StringBuilder messageBuilder = new StringBuilder(message);

        if (contextArgs.length > 0) {
            // Pairs are formatted as in warn, and the message is logged at SEVERE.
            messageBuilder.append(" [");
            for (int i = 0; i < contextArgs.length - 1; i += 2) {
                if (i > 0) {
                    messageBuilder.append(", ");
                }
                messageBuilder.append(contextArgs[i]).append("=").append(contextArgs[i + 1]);
            }
            messageBuilder.append("]");
        }

        logger.severe(messageBuilder.toString());
    }

    /**
     * info has no non-varargs overload, so a call with no pairs logs the bare message.
     */
    public static void info(Logger logger, String message, Object... contextArgs) {
        StringBuilder messageBuilder = new StringBuilder(message);

        if (contextArgs.length > 0) {
            messageBuilder.append(" [");
            for (int i = 0; i < contextArgs.length - 1; i += 2) {
                if (i > 0) {
                    messageBuilder.append(", ");
                }
                messageBuilder.append(contextArgs[i]).append("=").append(contextArgs[i + 1]);
            }
            messageBuilder.append("]");
        }

        logger.info(messageBuilder.toString());
    }

    public static void handleDatabaseError(Logger logger, Exception e, String operation, String... details) {
        StringBuilder context = new StringBuilder("Database error during: ").append(operation);

        // Details are not paired: operation "insert" with ("users", "id=5") logs "Database error
        // during: insert [users, id=5]" at SEVERE.
        if (details.length > 0) {
            context.append(" [");
            for (int i = 0; i < details.length; i++) {
                if (i > 0) {
                    context.append(", ");
                }
                context.append(details[i]);
            }
            context.append("]");
        }

        logger.log(Level.SEVERE, context.toString(), e);
    }

    public static void handleDiscordError(Logger logger, Exception e, String operation) {
        // Logged at WARNING, while configuration errors below go out at SEVERE.
        logger.log(Level.WARNING, "Discord API error during: " + operation, e);
    }

    public static void handleConfigError(Logger logger, Exception e, String configSection) {
        logger.log(Level.SEVERE, "Configuration error in: " + configSection, e);
    }
}
