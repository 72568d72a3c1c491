/*
 * Matches the query pattern against the primary place name, which it tests for every place.
 */
package app.place.match;

import java.util.regex.Pattern;

class NameMatcher extends FieldMatcher {

  public NameMatcher(Pattern pattern) {
    super(pattern);
  }

  @Override
  protected String extractValue(PlaceItem placeItem) {
    return placeItem.getPlaceName();
  }

  @Override
  protected boolean isApplicable(PlaceItem placeItem) {
    return true;
  }

}
