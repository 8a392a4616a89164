// TEMPORARY: stands for another area's class until its real file compiles; deleted then.
package friedrich.georg.airbattery.notification

import android.content.Context

class BluetoothJobService {
    companion object {
        @Volatile
        var stopRequested = false

        fun refresh(ctx: Context) = Unit
    }
}
