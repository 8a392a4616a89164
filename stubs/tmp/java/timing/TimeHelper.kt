// TEMPORARY: stands for another area's class until its real file compiles; deleted then.
package timing

import android.content.Context

object TimeHelper {
    fun getTimeout(ctx: Context): Long = 60_000L
}
