/*
 * Holds the shared row collection and picks one row from it while holding the collection's lock,
 * but only when MediaKeyController.defaultState allows it.
 */
package app.bluetooth.scan

import app.device.ValueHolder

object RowCache {
    @JvmField
    var rows: ValueHolder<Row> = ValueHolder(DeviceSource())

    /**
     * Picks the row with the highest uuid, which is the latest first-seen timestamp, not the one
     * with the best rssi, and on a tie keeps the earlier row, so uuids 5, 9, 9 return the first 9.
     * Returns null when neither left nor right is set or when no row qualifies.
     */
    fun getStrongestRow(): Row? {
        val state = MediaKeyController.defaultState
        if (!state.left && !state.right) return null

        synchronized(rows) {
            val anchor = rows.firstOrNull { it.uuid == MediaKeyController.defaultState.oldUUID }

            // Without the old row every row counts, else only rows not older than its last sighting
            val iterator = if (anchor == null) {
                rows
            } else {
                rows.filter { it.uuid >= anchor.lastSeen }
            }.iterator()
            if (!iterator.hasNext()) return null

            var currentMax = iterator.next()
            var maxUuid = currentMax.uuid

            while (iterator.hasNext()) {
                val row = iterator.next()
                val uuid = row.uuid

                if (maxUuid < uuid) {
                    currentMax = row
                    maxUuid = uuid
                }
            }
            return currentMax
        }
    }
}
