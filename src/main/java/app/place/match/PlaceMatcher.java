package app.place.match;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Tests a {@link PlaceItem} against a user's query using a REGEX search pattern. One instance of this class is built for a single query and can then be used to match one place after another.
 */
public class PlaceMatcher {

  /**
   * Compiled REGEX search pattern.
   */
  private Pattern pattern;

  /**
   * Field matchers enabled by the search options.
   */
  private List<FieldMatcher> matchers;

  /**
   * Calls the {@link #compilePattern(String)} method to create REGEX search pattern based on the user's query string. Additionally builds the {@link #matchers} field which lists the fields
   * which should be searched.
   */
  public PlaceMatcher(String query, SearchOptions options) {
    this.pattern = compilePattern(query);
    buildMatchers(pattern, options);
  }

  /**
   * Remove spaces from either side of query string and compile a pattern from query string which ignores case.
   */
  private Pattern compilePattern(String query) {

    // Remove excess whitespace from ends
    String pattern = query.trim();

    PatternUtil.identity(pattern);

    // Compile the regular expression
    pattern = PatternUtil.quote(pattern);
    // Wildcards on both ends make the full match act as a contains test.
    pattern = ".*" + pattern + ".*";
    // Case is folded for Unicode letters, not only ASCII.
    return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  }

  /**
   * Add a field matcher for each place field enabled in the search options.
   */
  private void buildMatchers(Pattern pattern, SearchOptions searchOptions) {

    // With no options enabled the list is empty and nothing matches.
    this.matchers = new LinkedList<>();
    if (searchOptions.isSearchName()) {
      matchers.add(new NameMatcher(pattern));
    }
    if (searchOptions.isSearchOtherName()) {
      matchers.add(new OtherNameMatcher(pattern));
    }
    if (searchOptions.isSearchCountry()) {
      matchers.add(new CountryMatcher(pattern));
    }
    if (searchOptions.isSearchIso()) {
      matchers.add(new IsoCodeMatcher(pattern));
    }
    if (searchOptions.isSearchState()) {
      matchers.add(new StateMatcher(pattern));
    }
  }

  /**
   * Accepts on the first field matcher that matches; order affects only speed.
   */
  public boolean matches(PlaceItem test) {
    boolean accepted = false;
    for (FieldMatcher match : this.matchers) {
      if (match.matches(test)) {
        accepted = true;
        break;
      }
    }
    return accepted;
  }

}
