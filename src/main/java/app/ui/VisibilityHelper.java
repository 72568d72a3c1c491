package app.ui;

import android.view.View;

/**
 * Turns a shown/hidden flag into a view visibility.
 */
public class VisibilityHelper {

  public static int toVisibility(boolean visible) {
    return visible ? View.VISIBLE : View.GONE;
  }
}
