package timing

import android.content.Context
import app.settings2.Settings2
import kotlin.math.max

object TimeHelper {
    /** How long a scan runs before it times out (BluetoothHelper's stop timer). */
    const val SCAN_MILLIS = 10000L

    /**
     * A state is stale once it is older than one update period (seconds; negative: none) and one
     * scan: 15 gives 25000 ms.
     */
    fun getTimeout(ctx: Context): Long = max(Settings2.updateFrequency.get(ctx), 0) * 1000L + SCAN_MILLIS

    /** Latest start of a scheduled job, counted from its scheduling: 15 minutes. */
    fun overrideDeadline(): Long = 15 * 60 * 1000L
}
