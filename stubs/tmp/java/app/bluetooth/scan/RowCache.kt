// TEMPORARY: stands for the scanning area's class until its real file compiles; deleted then.
package app.bluetooth.scan

import app.device.ValueHolder

object RowCache {
    var rows: ValueHolder<*> = ValueHolder<Any>(DeviceSource())
}
