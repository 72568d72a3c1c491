/*
 * Callbacks that fire before and after the place and zone files are loaded.
 */
package app.place;

public interface LoadListener {
  void onBegin();
  void onComplete();
}
