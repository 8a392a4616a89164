package app.location.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.v_2;
import androidx.fragment.app.y_2;

public final class LocationPermissionClickListener implements View.OnClickListener {

  public final RequestLocationFragment owner;

  public LocationPermissionClickListener(RequestLocationFragment owner) {
    this.owner = owner;
  }

  @Override public final void onClick(View view) {
    var owner = this.owner;
    var askedBefore = owner.sharedPreferences.getBoolean("asked-coarse-location-before",false);

    // Once asked, the app details settings open whenever G is null or o() is false.
    if (askedBefore) {
      v_2 host = owner.G;
      // open the app's details page in the system settings instead of asking again
      if (host == null || !host.o()) {
        var settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        var data = Uri.fromParts("package", owner.W().getPackageName(), null);
        settings.setData(data);
        owner.b0(settings);
        return;
      }
    }

    String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
    // The request needs an attached fragment, so a detached one throws here.
    if (owner.G == null) {
      throw new IllegalStateException("Fragment " + owner + " not attached to Activity");
    }
    y_2 manager = owner.p();
    if (manager.v != null) {
      // When manager.v is null, no request is made and the tap has no effect.
      manager.w.addLast(new y_2.l_2(owner.s, 3445));
      manager.v.h(permissions);
    }
  }
}
