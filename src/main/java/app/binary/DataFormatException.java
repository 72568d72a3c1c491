/*
 * Checked exception thrown when the input stream cannot be read into the buffer.
 */
package app.binary;

public class DataFormatException extends Exception {
    public DataFormatException(String message) {
        super(message);
    }
}
