/*
 * Reports a click to the device selection fragment's listener as its secondary action.
 */
package app.location.ui;

import android.view.View;

public final class SecondaryActionClickListener implements View.OnClickListener {

  public final DeviceSelectionFragment owner;

  public SecondaryActionClickListener(DeviceSelectionFragment owner) {
    this.owner = owner;
  }

  @Override public final void onClick(View view) {
    var owner = this.owner;
    owner.listener.onSecondaryAction(owner);
  }
}
