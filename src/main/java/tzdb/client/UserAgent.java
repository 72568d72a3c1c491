package tzdb.client;

/**
 * Used to describe the originating application or user-agent.
 * This needs to be passed into {@link TimeZoneDbClient}
 * This is automatically serialized into a header string when a request is to be made.
 */
public class UserAgent {

	private String name, version, platform;

	/**
	 *
	 * @param name The name of the application
	 * @param version The version of the application
	 * @param platform Which platform the application is running on
     */
	public UserAgent(String name, String version, String platform) {
		this.name = name;
		this.version = version;
		this.platform = platform;
	}

	/**
	 * Returns a formatted string describe this client.
	 *
	 * Sample output: "MyApp, 1.2 (Windows)"
     */
	public String describe() {
		// A null field prints as "null" in the header, e.g. "MyApp, null (Windows)".
		return getName() + ", "
			+ getVersion() + " ("
			+ getPlatform() + ")";
	}

	public String getPlatform() {
		return platform;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

}
