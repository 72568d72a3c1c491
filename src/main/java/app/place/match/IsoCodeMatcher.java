/*
 * Matches the query pattern against a place's ISO code. Places without an ISO code never match on
 * this field.
 */
package app.place.match;

import java.util.regex.Pattern;

public class IsoCodeMatcher extends FieldMatcher {

  public IsoCodeMatcher(Pattern pattern) {
    super(pattern);
  }

  @Override
  protected String extractValue(PlaceItem placeItem) {
    return placeItem.getIsoCode();
  }

  @Override
  protected boolean isApplicable(PlaceItem placeItem) {
    return placeItem.hasIsoCode();
  }

}
