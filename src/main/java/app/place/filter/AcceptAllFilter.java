/*
 * A filter that accepts every place; listings use it when no filter is given.
 */
package app.place.filter;

import app.places.Place;

public class AcceptAllFilter implements RecordFilter {

  @Override
  public boolean accept(Place place) {
    return true;
  }

}
