package app.di;

import java.util.HashSet;
import java.util.Iterator;

import androidx.lifecycle.Observer;
import app.location.ui.DeviceSelectionFragment;
import checks.Checks;
import databinding.FragmentDeviceSelectionBinding;
import locking.LockGuard;
import transport.Target;

/**
 * The receiver decides the role: SchedulerDependencies for execute, DeviceSelectionFragment for
 * onChanged.
 */
public final class ButtonStateObserver implements LockGuard.Block, Observer {
    public final Object receiver;

    public ButtonStateObserver(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final Object execute() {
        SchedulerDependencies schedulerDependencies = (SchedulerDependencies) this.receiver;
        Iterator<Target> it = schedulerDependencies.store.loadTargets().iterator();
        while (it.hasNext()) {
            // Every stored target is upserted into the tracker with group 1.
            schedulerDependencies.tracker.upsert(it.next(), 1);
        }
        return null;
    }

    @Override
    public final void onChanged(Object obj) {
        DeviceSelectionFragment deviceSelectionFragment = (DeviceSelectionFragment) this.receiver;
        HashSet hashSet = (HashSet) obj;
        Checks.requireParameter(deviceSelectionFragment, "this$0");
        FragmentDeviceSelectionBinding fragmentDeviceSelectionBinding = deviceSelectionFragment.binding;
        // The binding must be non-null when the selection changes.
        Checks.requireNotNull(fragmentDeviceSelectionBinding);
        boolean empty = true;
        if (hashSet != null && !hashSet.isEmpty()) {
            empty = false;
        }
        // Confirm is enabled only for a non-null, non-empty selection. A null or empty set
        // disables it.
        fragmentDeviceSelectionBinding.confirmButton.setEnabled(!empty);
    }
}
