/*
 * Holds a RelativeLayout root and two buttons exactly as passed to the public constructor. Unlike
 * the other bindings it has no inflate or bind, so nothing here checks the views for null.
 */
package friedrich.georg.airbattery.databinding;

import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Binding of R.layout.fragment_request_location; RequestLocationFragment.onCreateView looks its
 * views up itself.
 */
public final class RequestLocationBinding {

  private final RelativeLayout rootView;

  public final Button buttonPositive;
  public final Button buttonRedirect;

  public RequestLocationBinding(RelativeLayout rootView, Button buttonPositive, Button buttonRedirect) {
    this.rootView = rootView;
    this.buttonPositive = buttonPositive;
    this.buttonRedirect = buttonRedirect;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
