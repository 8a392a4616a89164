package views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Looks up views of an inflated layout for the view bindings.
 */
public final class ViewLookup {

  private ViewLookup() {
  }

  /**
   * Searches the direct children of rootView and their subtrees, not rootView itself; null when
   * rootView is no ViewGroup or no child holds the id.
   */
  public static View findChildViewById(View rootView, int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    var group = (ViewGroup) rootView;
    for (int i = 0; i < group.getChildCount(); i++) {
      var view = group.getChildAt(i).findViewById(id);
      if (view != null) {
        return view;
      }
    }
    return null;
  }
}
