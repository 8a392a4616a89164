/*
 * Opens the system location-source settings screen, using the context given at construction, when
 * the dialog button is pressed; which button was pressed is ignored.
 */
package app.location.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {

  public final Context context;

  public LocationSettingsClickListener(Context context) {
    this.context = context;
  }

  @Override public final void onClick(DialogInterface dialogInterface, int i) {
    var ctx = this.context;
    var intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    ctx.startActivity(intent);
  }
}
