package tzdb.client;

/**
 *
 * Used to parse service response and returns error info. Checked exception.
 */
public class ServiceException extends Exception {

	private int code;
	private String message;

	public ServiceException(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Wrapping leaves code at 0 and message null.
	 */
	public ServiceException(Throwable e) {
		super(e);
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorMessage() {
		return message;
	}

}
