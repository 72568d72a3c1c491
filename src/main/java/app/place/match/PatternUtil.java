/*
 * quote makes query text match literally, so regex characters in it lose their special meaning.
 */
package app.place.match;

import java.util.regex.Pattern;

public class PatternUtil {

  static public String quote(String text) {
    return Pattern.quote(text);
  }

  // Returns the text unchanged
  static public String identity(String text) {
    return text;
  }

}
