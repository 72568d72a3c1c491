/*
 * Matches the query pattern against the state name, which PlaceDatabase fills from the place's
 * timezone name. Places without one never match here.
 */
package app.place.match;

import java.util.regex.Pattern;

public class StateMatcher extends FieldMatcher {

  public StateMatcher(Pattern pattern) {
    super(pattern);
  }

  @Override
  protected String extractValue(PlaceItem placeItem) {
    return placeItem.getStateName();
  }

  @Override
  protected boolean isApplicable(PlaceItem placeItem) {
    return placeItem.hasStateName();
  }

}
