package dotsindicator

import androidx.recyclerview.widget.RecyclerView

/**A Recycler view observer, that calls back to a callback function*/
class AdapterObserver(val callback: () -> Unit) : RecyclerView.g_2() {
    /**
     * Every notification routed here ends in the same callback, whatever changed.
     */
    override fun a() = callback()
    override fun b() = callback()
    override fun c(positionStart: Int, itemCount: Int, payload: Any?) {
        b()
        callback()
    }
}
