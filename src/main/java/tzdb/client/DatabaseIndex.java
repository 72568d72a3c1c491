/*
 * Holds the service's database names with their versions, filled by ListResponseParser. Putting a
 * repeated name keeps only the last version.
 */
package tzdb.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DatabaseIndex extends ServiceResponse {

	private Map<String,Integer> versions = new HashMap<String,Integer>();


	// Setters
	protected void putVersion(String name, int version) {
		this.versions.put(name, version);
	}

	// Getters
	public Collection<String> getNames() {
		return versions.keySet();
	}

	public int getVersion(String name) {
		// A name missing from the map unboxes null and throws NullPointerException.
		return versions.get(name);
	}
}
