/*
 * Decides which places a listing includes; it is tested before any text matching.
 */
package app.place.filter;

import app.places.Place;

public interface RecordFilter {
  boolean accept(Place place);
}
