/*
 * Integer setting in the default shared preferences, with its default from an integer resource;
 * read parses a stored string, while observe hands the key and default to IntPreferenceLiveData.
 */
package app.settings2

import android.content.Context
import androidx.annotation.IntegerRes
import androidx.lifecycle.LiveData
import androidx.preference.PreferenceManager
import app.billing.BillingManager.ProductType
import app.settings.IntPreferenceLiveData

class IntSetting(
    key: String,
    @IntegerRes resId: Int,
    tier: ProductType? = null,
    vararg dependencies: Dependency<*> = arrayOf()
) : Setting<Int>(key, resId, tier, *dependencies) {

    override fun observe(ctx: Context): LiveData<Int> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)

        return IntPreferenceLiveData(prefs, key, defaultValue(ctx))
    }

    // Stored as a string, as written by list preferences
    override fun read(ctx: Context): Int =
        PreferenceManager.getDefaultSharedPreferences(ctx)
            .getString(key, defaultValue(ctx).toString())?.toInt() ?: -1

    /**
     * read passes this through toString as its fallback, so with a resource value of 5 and nothing
     * stored, read returns 5.
     */
    override fun defaultValue(ctx: Context): Int {
        return ctx.resources.getInteger(resId)
    }
}
