/*
 * Matches the query pattern against a place's country name. Places without a country name never
 * match on this field.
 */
package app.place.match;

import java.util.regex.Pattern;

public class CountryMatcher extends FieldMatcher {

  public CountryMatcher(Pattern pattern) {
    super(pattern);
  }

  @Override
  protected String extractValue(PlaceItem placeItem) {
    return placeItem.getCountryName();
  }

  @Override
  protected boolean isApplicable(PlaceItem placeItem) {
    return placeItem.hasCountryName();
  }

}
