/*
 * Turns the device card layout into a holder of its root and five child views. inflate builds the
 * view tree detached, optionally adds it to the parent, and hands it to bind. bind fetches the
 * children in a fixed order and throws on the first missing one, and callers reach the root
 * through getRoot.
 */
package friedrich.georg.airbattery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import friedrich.georg.airbattery.R;
import views.ViewLookup;

/**
 * Binding of R.layout.device_selection_fragment_card.
 */
public final class DeviceCardBinding {

  private final LinearLayout rootView;

  public final LinearLayout doubleContainer;
  public final ImageView imageLeft;
  public final ImageView imageRight;
  public final ImageView imageSingle;
  public final TextView nameView;

  private DeviceCardBinding(LinearLayout rootView, LinearLayout doubleContainer, ImageView imageLeft, ImageView imageRight, ImageView imageSingle, TextView nameView) {
    this.rootView = rootView;
    this.doubleContainer = doubleContainer;
    this.imageLeft = imageLeft;
    this.imageRight = imageRight;
    this.imageSingle = imageSingle;
    this.nameView = nameView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static DeviceCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the card root itself, which bind casts to
    // LinearLayout.
    View root = inflater.inflate(R.layout.device_selection_fragment_card, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static DeviceCardBinding bind(View rootView) {
    // id always holds the lookup in progress, so missing reports the view that failed, for example
    // the name of image_right when only that one is absent.
    int id;
    id = R.id.double_container;
    LinearLayout doubleContainer = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
    if (doubleContainer == null) {
      throw missing(rootView, id);
    }

    id = R.id.image_left;
    ImageView imageLeft = (ImageView) ViewLookup.findChildViewById(rootView, id);
    if (imageLeft == null) {
      throw missing(rootView, id);
    }

    id = R.id.image_right;
    ImageView imageRight = (ImageView) ViewLookup.findChildViewById(rootView, id);
    if (imageRight == null) {
      throw missing(rootView, id);
    }

    id = R.id.image_single;
    ImageView imageSingle = (ImageView) ViewLookup.findChildViewById(rootView, id);
    if (imageSingle == null) {
      throw missing(rootView, id);
    }

    id = R.id.name_view;
    TextView nameView = (TextView) ViewLookup.findChildViewById(rootView, id);
    if (nameView == null) {
      throw missing(rootView, id);
    }

    // The root itself must be a LinearLayout, or this cast throws ClassCastException.
    return new DeviceCardBinding((LinearLayout) rootView, doubleContainer, imageLeft, imageRight, imageSingle, nameView);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
