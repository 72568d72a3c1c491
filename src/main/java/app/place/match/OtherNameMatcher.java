/*
 * Matches the query pattern against a place's alternate name. Places without an alternate name
 * never match on this field.
 */
package app.place.match;

import java.util.regex.Pattern;

class OtherNameMatcher extends FieldMatcher {

  public OtherNameMatcher(Pattern pattern) {
    super(pattern);
  }

  @Override
  protected String extractValue(PlaceItem placeItem) {
    return placeItem.getOtherName();
  }

  @Override
  protected boolean isApplicable(PlaceItem placeItem) {
    return placeItem.hasOtherName();
  }

}
