/*
 * Holds the RelativeLayout root of the fragment_request_draw_over_others layout and its two
 * buttons. bind resolves positive then redirect, and builds the binding only once both are
 * present. inflate reuses bind after creating and optionally attaching the tree.
 */
package friedrich.georg.airbattery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import friedrich.georg.airbattery.R;
import views.ViewLookup;

/**
 * Binding of R.layout.fragment_request_draw_over_others.
 */
public final class FragmentRequestDrawOverOthersBinding {

  private final RelativeLayout rootView;

  public final Button buttonPositive;
  public final Button buttonRedirect;

  private FragmentRequestDrawOverOthersBinding(RelativeLayout rootView, Button buttonPositive, Button buttonRedirect) {
    this.rootView = rootView;
    this.buttonPositive = buttonPositive;
    this.buttonRedirect = buttonRedirect;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentRequestDrawOverOthersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView below, so the view handed to bind is always the layout
    // root.
    View root = inflater.inflate(R.layout.fragment_request_draw_over_others, parent, false);
    // A null parent is only touched when attaching is asked for, and then it throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentRequestDrawOverOthersBinding bind(View rootView) {
    int id;
    id = R.id.button_positive;
    Button buttonPositive = (Button) ViewLookup.findChildViewById(rootView, id);
    if (buttonPositive == null) {
      throw missing(rootView, id);
    }

    id = R.id.button_redirect;
    Button buttonRedirect = (Button) ViewLookup.findChildViewById(rootView, id);
    if (buttonRedirect == null) {
      throw missing(rootView, id);
    }

    // The cast requires a RelativeLayout root; any other type throws ClassCastException.
    return new FragmentRequestDrawOverOthersBinding((RelativeLayout) rootView, buttonPositive, buttonRedirect);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
