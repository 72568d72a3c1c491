package app.place;

import app.place.match.PlaceItem;

import java.util.List;

/**
 * Interface for implementing callbacks from the API
 */
public interface ResultListener {
  /**
   * Receives the sorted list of matches once per listing call; the list may be empty.
   */
  void deliverResults(List<PlaceItem> results);
}
