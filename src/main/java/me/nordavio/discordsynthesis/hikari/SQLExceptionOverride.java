package me.nordavio.discordsynthesis.hikari;

import java.sql.SQLException;

/**
 * Allows controlling the behavior of the connection pool when it receives a {@link SQLException} from a connection.
 */
public interface SQLExceptionOverride {

	/**
	 * The behavior {@link #adjudicate} should perform when the pool receives an exception.
	 */
	enum Override {
		/**
		 * Process the SQLException normally. This means that the connection pool will take any defined action for the
		 * exception encountered.
		 */
		CONTINUE_EVICT,
		/**
		 * Do not evict the SQLException. This instructs the connection pool to treat this SQLException as a normal JDBC
		 * exception. The connection will still be returned to the pool if necessary.
		 */
		DO_NOT_EVICT
	}

	/**
	 * Allows the callback to define an exception handling behavior. See {@link Override} for all possible values.
	 *
	 * @param sqlException The exception to override exception handling for, if it is generated.
	 * @return The processing behavior.
	 */
	default Override adjudicate(SQLException sqlException) {
		// Returning CONTINUE_EVICT lets the pool apply its normal eviction handling, so an
		// implementation only needs to override this for the exceptions it wants kept as plain
		// JDBC errors.
		return Override.CONTINUE_EVICT;
	}
}
