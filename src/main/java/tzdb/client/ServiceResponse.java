package tzdb.client;

/**
 * Base object used to notify user of returned info.
 */
public class ServiceResponse {

	private String message = null;
	private int code = 0;


	// Getters

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public boolean isError() {
		return !isSuccess();
	}

	public boolean isSuccess() {
		// Code 0 means success; any other value, negative included, counts as an error.
		return (code == 0);
	}


	// Setters

	protected void setCode(int code) {
		this.code = code;
	}

	protected void setMessage(String message) {
		this.message = message;
	}

}
