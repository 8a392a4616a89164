/*
 * Wraps the fragment_device_selection layout. inflate creates the layout unattached and delegates
 * to bind, which resolves its text, grid and two buttons under the root. bind fails fast with a
 * NullPointerException naming the missing id.
 */
package friedrich.georg.airbattery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import friedrich.georg.airbattery.R;
import views.ViewLookup;

/**
 * Binding of R.layout.fragment_device_selection.
 */
public final class FragmentDeviceSelectionBinding {

  private final LinearLayout rootView;

  public final TextView noH1Text;
  public final GridLayout deviceContainer;
  public final Button buttonSave;
  public final Button buttonNegative;

  private FragmentDeviceSelectionBinding(LinearLayout rootView, TextView noH1Text, GridLayout deviceContainer, Button buttonSave, Button buttonNegative) {
    this.rootView = rootView;
    this.noH1Text = noH1Text;
    this.deviceContainer = deviceContainer;
    this.buttonSave = buttonSave;
    this.buttonNegative = buttonNegative;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentDeviceSelectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Kept detached so inflate returns the layout's own root rather than the parent; attaching
    // happens below.
    View root = inflater.inflate(R.layout.fragment_device_selection, parent, false);
    if (attachToParent) {
      // When attachToParent is true, a null parent causes NullPointerException at addView.
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDeviceSelectionBinding bind(View rootView) {
    // Lookups run no_h1_text, device_container, button_save, button_negative. If the first two
    // exist but button_save does not, the exception names button_save and button_negative is never
    // searched.
    int id;
    id = R.id.no_h1_text;
    TextView noH1Text = (TextView) ViewLookup.findChildViewById(rootView, id);
    if (noH1Text == null) {
      throw missing(rootView, id);
    }

    id = R.id.device_container;
    GridLayout deviceContainer = (GridLayout) ViewLookup.findChildViewById(rootView, id);
    if (deviceContainer == null) {
      throw missing(rootView, id);
    }

    id = R.id.button_save;
    Button buttonSave = (Button) ViewLookup.findChildViewById(rootView, id);
    if (buttonSave == null) {
      throw missing(rootView, id);
    }

    id = R.id.button_negative;
    Button buttonNegative = (Button) ViewLookup.findChildViewById(rootView, id);
    if (buttonNegative == null) {
      throw missing(rootView, id);
    }

    // A root that is not a LinearLayout throws ClassCastException, but only after all four
    // children were found.
    return new FragmentDeviceSelectionBinding((LinearLayout) rootView, noH1Text, deviceContainer, buttonSave, buttonNegative);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
