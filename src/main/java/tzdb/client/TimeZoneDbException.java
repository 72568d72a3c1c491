/*
 * The single checked exception that TimeZoneDbClient throws for network, signing, parsing and
 * service errors, wrapping the original cause where one exists.
 */
package tzdb.client;

/**
 * Wraps checked exceptions with a single Checked-Exception.
 */
public class TimeZoneDbException extends Exception {

	public TimeZoneDbException(int code, String errorMessage) {
	}

	public TimeZoneDbException(int code, String errorMessage, Throwable cause) {
		super(cause);
	}


	public TimeZoneDbException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TimeZoneDbException(Throwable throwable) {
		super(throwable);
	}

}
