/*
 * Two upsert operations for a Target: one with a group id, one with battery level and charging
 * flag.
 */
package app.di;

import transport.Target;

public interface EntryStore {
    void upsert(Target data, int groupId);

    void upsertFlagged(Target payload, int batteryLevel, boolean isCharging);
}
