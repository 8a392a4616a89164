/*
 * Lock-guarded block that reports payloads dropped as invalid to the coordinator's metrics
 * recorder, one report for each key in a count map.
 */
package app.di;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import locking.LockGuard;
import metrics.DroppedEvent;

public final class ReportInvalidEntries implements LockGuard.Block {
    public final UploadCoordinator coordinator;
    public final Map counts;

    public ReportInvalidEntries(UploadCoordinator coordinator, HashMap counts) {
        this.coordinator = coordinator;
        this.counts = counts;
    }

    @Override
    public final Object execute() {
        UploadCoordinator coordinator = this.coordinator;
        Map map = this.counts;
        // getClass() on a null coordinator throws NullPointerException, so this stops the loop
        // from running with no coordinator.
        coordinator.getClass();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            // Keys must be Strings and values Integers. An entry "x" → 3 records 3 drops of "x"
            // with reason INVALID_PAYLOD.
            coordinator.metricsRecorder.recordDropped((long) ((Integer) entry.getValue()).intValue(), DroppedEvent.Reason.INVALID_PAYLOD, (String) entry.getKey());
        }
        return null;
    }
}
