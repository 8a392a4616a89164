package app.location.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

public final class LocationPermissionClickListener implements View.OnClickListener {

  public final RequestLocationFragment owner;

  public LocationPermissionClickListener(RequestLocationFragment owner) {
    this.owner = owner;
  }

  @Override public final void onClick(View view) {
    var owner = this.owner;
    var askedBefore = owner.getSharedPref().getBoolean("asked-coarse-location-before",false);

    // Once asked, the app details settings open whenever no rationale would be shown.
    if (askedBefore) {
      // open the app's details page in the system settings instead of asking again
      if (!owner.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
        var settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        var data = Uri.fromParts("package", owner.requireContext().getPackageName(), null);
        settings.setData(data);
        owner.startActivity(settings);
        return;
      }
    }

    String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
    // The request needs an attached fragment, so a detached one throws here.
    owner.requestPermissions(permissions, 3445);
  }
}
