/*
 * Checked exception that carries a text message and nothing else.
 */
package app.zoneinfo;

public class ZoneFormatException extends Exception {
	public ZoneFormatException(String message) {
		super(message);
	}
}
