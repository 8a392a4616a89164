/*
 * Saves the fragment's selected device types to the default shared preferences and derives three
 * settings from them before reporting the primary action. When the selection is missing or empty,
 * nothing is saved and the listener is not told.
 */
package app.location.ui;

import android.content.SharedPreferences;
import android.view.View;

import java.util.Set;

import app.device.ValueHolder;
import app.settings2.Settings2;
import app.settings2.StringSetSetting;

public final class SaveDevicesClickListener implements View.OnClickListener {

  public final DeviceSelectionFragment owner;

  public SaveDevicesClickListener(DeviceSelectionFragment owner) {
    this.owner = owner;
  }

  @Override public final void onClick(View view) {
    var owner = this.owner;
    var selected = owner.getSelectedDevices().getValue();

    if (selected == null || selected.isEmpty()) {
      // do nothing
    } else {
      StringSetSetting setting = Settings2.INSTANCE.getSelectedDevices();
      var context = owner.requireContext();
      SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = preferences.edit();
      Set<String> values = setting.toStrings(selected);
      editor.putStringSet(setting.getKey(), values);
      // apply queues the write and returns at once, without waiting for the disk write to finish.
      editor.apply();

      boolean anyInEar = false, multiTap = false;

      if (!selected.isEmpty()) {
        for (app.device.DeviceType device : selected) {

          if (device.getHasInEar())
            anyInEar = true;

          // For example, devices with counts 1 and 2 turn H1 support on, because the second count
          // is not 1.
          if (device.getCount() != 1)
            multiTap = true;
        }
      }

      var ctx = owner.requireContext();
      // The notification setting is always the opposite of automatic ear detection, so it is
      // turned off as soon as any selected device supports in-ear detection.
      boolean showNotification = !anyInEar;

      app.settings2.Settings2.INSTANCE.getAutomaticEar().write(ctx, anyInEar);
      app.settings2.Settings2.INSTANCE.getShowNotification().write(ctx, showNotification);
      app.settings2.Settings2.INSTANCE.getH1Support().write(ctx, multiTap);

      // The shared row cache is given a new holder only after the settings above are written.
      app.bluetooth.scan.RowCache.rows = new ValueHolder<>(new app.bluetooth.scan.DeviceSource());

      owner.listener.onPrimaryAction(owner);
    }
  }
}
