package app.device

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.billing.LocaleManager

val Context.localeManager: LocaleManager get() = LocaleManager.get(this)

/** Upper-case hex digit table. */
internal val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

/**
 * Sets the value only if it differs from the current one.
 */
internal fun <T> MutableLiveData<T>.setIfChanged(newValue: T) {
    // Uses equals, so equal data-class values do not notify observers again.
    if (value != newValue) value = newValue
}
