/*
 * Entry with a key but no stored value, typed Unit; any product tier is kept in tier2, while
 * Setting receives a null tier.
 */
package app.settings2

import android.content.Context
import androidx.lifecycle.LiveData
import app.billing.BillingManager.ProductType

private const val PLACEHOLDER = 0

class PlaceholderSetting(key: String, val tier2: ProductType? = null) :
    Setting<Unit>(key, PLACEHOLDER, null) {

    override fun read(ctx: Context): Unit = TODO()

    override fun observe(ctx: Context): LiveData<Unit> = TODO()

    override fun defaultValue(ctx: Context): Unit = TODO()
}
