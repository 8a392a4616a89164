/*
 * Boolean setting kept in the default shared preferences, with its default taken from a bool
 * resource. Stored values pass through filterCallback both in a single read and while observed, so
 * a filter can turn a stored true into false. write saves the raw value, unfiltered.
 */
package app.settings2

import android.content.Context
import androidx.annotation.BoolRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.preference.PreferenceManager
import app.billing.BillingManager.ProductType
import app.settings.BooleanPreferenceLiveData

class BooleanSetting(
    key: String,
    @BoolRes resId: Int,
    tier: ProductType? = null,
    private val filterCallback: (Boolean, Context) -> Boolean = { b, _ -> b },
    vararg dependencies: Dependency<*> = arrayOf()
) : Setting<Boolean>(key, resId, tier, *dependencies) {

    override fun observe(ctx: Context): LiveData<Boolean> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val preferenceLiveData =
            BooleanPreferenceLiveData(prefs, key, defaultValue(ctx))

        return preferenceLiveData.map { filterCallback(it, ctx) }
    }

    override fun read(ctx: Context) =
        PreferenceManager.getDefaultSharedPreferences(ctx)
            .getBoolean(key, defaultValue(ctx))
            .let { filterCallback(it, ctx) }

    // Stores b as given; apply updates the in-memory preferences at once and writes to disk in the
    // background.
    fun write(ctx: Context, b: Boolean) =
        PreferenceManager.getDefaultSharedPreferences(ctx)
            .edit()
            .putBoolean(key, b)
            .apply()

    override fun defaultValue(ctx: Context): Boolean {
        return ctx.resources.getBoolean(resId)
    }
}
