/*
 * When the dialog button is pressed, writes true to the ignore-location-service setting through
 * the stored context, then cancels the dialog, which also runs its cancel listeners.
 */
package app.location.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.settings2.Settings2;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {

  public final Context context;

  public CancelDialogClickListener(Context context) {
    this.context = context;
  }

  @Override public final void onClick(DialogInterface dialog, int which) {
    var ctx = context;
    Settings2.INSTANCE.getIgnoreLocationService().write(ctx, true);
    dialog.cancel();
  }
}
