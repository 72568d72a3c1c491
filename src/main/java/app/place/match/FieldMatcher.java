package app.place.match;

import java.util.regex.Pattern;

/**
 * Class which tests & describes the matching of a compiled pattern against various fields of the {@link PlaceItem}.
 */
abstract class FieldMatcher {

  /**
   * Shared by all field matchers of one query.
   */
  protected Pattern pattern;

  public FieldMatcher(Pattern pattern) {
    this.pattern = pattern;
  }

  /**
   * Extract the relevant field for test.
   */
  protected abstract String extractValue(PlaceItem placeItem);

  /**
   * A field that is absent never matches, so null values never reach the pattern.
   */
  public boolean matches(PlaceItem placeItem) {
    boolean matches = false;

    if (isApplicable(placeItem)) {
      String value = extractValue(placeItem);
      PatternUtil.identity(value);
      // Whole-value match; the query pattern's leading and trailing wildcards make it a substring
      // test.
      matches = pattern.matcher(value).matches();
    }

    return matches;
  }

  /**
   * Return true if the relevant field test is applicable => exists.
   */
  protected abstract boolean isApplicable(PlaceItem placeItem);

}
