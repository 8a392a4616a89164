/*
 * Gives typed access to the one button of the fragment_huawei_splash layout. inflate builds the
 * tree unattached and adds it to the parent on request. bind checks that the button exists before
 * wrapping the root.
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
 * Binding of R.layout.fragment_huawei_splash.
 */
public final class FragmentHuaweiSplashBinding {

  private final RelativeLayout rootView;

  public final Button buttonPositive;

  private FragmentHuaweiSplashBinding(RelativeLayout rootView, Button buttonPositive) {
    this.rootView = rootView;
    this.buttonPositive = buttonPositive;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentHuaweiSplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Attaching inside inflate would return the parent, so the layout root is added afterwards by
    // hand.
    View root = inflater.inflate(R.layout.fragment_huawei_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentHuaweiSplashBinding bind(View rootView) {
    int id;
    id = R.id.button_positive;
    Button buttonPositive = (Button) ViewLookup.findChildViewById(rootView, id);
    // A layout without button_positive yields a NullPointerException carrying that id's resource
    // name.
    if (buttonPositive == null) {
      throw missing(rootView, id);
    }

    return new FragmentHuaweiSplashBinding((RelativeLayout) rootView, buttonPositive);
  }

  private static NullPointerException missing(View rootView, int id) {
    return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
  }
}
