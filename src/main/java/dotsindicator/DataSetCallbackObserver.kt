package dotsindicator

import android.database.DataSetObserver

/**A Dataset [android.database.DataSetObserver], that calls back to a callback function*/
class DataSetCallbackObserver(private val callback: () -> Unit) : DataSetObserver() {
    override fun onChanged() {
        // Super runs before the callback, so base handling comes first.
        super.onChanged()
        callback()
    }
}
