/*
 * Observer that enables the save button on a DeviceSelectionFragment only while the observed
 * selection set has at least one element. The receiver must be that fragment and the fragment's
 * binding must exist when a change arrives, or the casts and checks throw.
 */
package app.di;

import java.util.HashSet;

import androidx.lifecycle.Observer;
import app.location.ui.DeviceSelectionFragment;
import checks.Checks;
import friedrich.georg.airbattery.databinding.FragmentDeviceSelectionBinding;

/**
 * Enables DeviceSelectionFragment's save button for a non-empty selection. (Its role for
 * SchedulerDependencies is TargetUpsertBlock, out of the build.)
 */
public final class ButtonStateObserver implements Observer {
    public final Object receiver;

    public ButtonStateObserver(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onChanged(Object obj) {
        DeviceSelectionFragment deviceSelectionFragment = (DeviceSelectionFragment) this.receiver;
        HashSet hashSet = (HashSet) obj;
        Checks.requireParameter(deviceSelectionFragment, "this$0");
        FragmentDeviceSelectionBinding fragmentDeviceSelectionBinding = deviceSelectionFragment.getBinding();
        Checks.requireNotNull(fragmentDeviceSelectionBinding);
        // A null set counts as empty, so a null value disables the button just as an empty set
        // does.
        boolean empty = true;
        if (hashSet != null && !hashSet.isEmpty()) {
            empty = false;
        }
        fragmentDeviceSelectionBinding.buttonSave.setEnabled(!empty);
    }
}
