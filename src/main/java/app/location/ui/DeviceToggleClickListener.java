/*
 * Toggles one device type in the owning fragment's selected-device set. It adds the device if it
 * is absent and removes it if present, and it starts from a new empty set when the holder has
 * none. It then stores the set back through setValue.
 */
package app.location.ui;

import android.view.View;

import java.util.HashSet;

public final class DeviceToggleClickListener implements View.OnClickListener {

  public final DeviceSelectionFragment owner;
  public final app.device.DeviceType device;

  public DeviceToggleClickListener(DeviceSelectionFragment owner, app.device.DeviceType device) {
    this.owner = owner;
    this.device = device;
  }

  @Override public final void onClick(View view) {
    var owner = this.owner;
    var device = this.device;
    var previous = owner.getSelectedDevices();
    var set = previous.getValue();

    if (set == null)
      set = new HashSet<>();

    if (!set.contains(device)) {
      set.add(device);
    } else {
      set.remove(device);
    }

    previous.setValue(set);
  }
}
