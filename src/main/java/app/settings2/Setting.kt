/*
 * Base for every setting. Each subclass reads, observes and supplies a default for one preference
 * key, and this class decides which of those values callers see. get returns the stored value only
 * when the tier is unset or purchased and every dependency matches, and the default otherwise.
 * build applies the same rules to live data by wrapping observe for tiered settings and adding one
 * flag per dependency.
 */
package app.settings2

import android.content.Context
import androidx.annotation.AnyRes
import androidx.lifecycle.LiveData
import app.billing.BillingManager.ProductType
import app.device.localeManager
import app.entitlement.DependentLiveData
import app.entitlement.FallbackLiveData
import app.entitlement.FlagLiveData

sealed class Setting<T> constructor(
    val key: String,
    @get:AnyRes val resId: Int,
    val tier: ProductType?,
    vararg val dependencies: Dependency<*>
) {
    /**
     * Example: a PRO setting stored as true with a default of false returns false until PRO is
     * purchased, then true if its dependencies also match.
     */
    fun get(ctx: Context): T {
        val purchased = tier?.let { ctx.localeManager.isPurchased(it) } ?: false

        // all is true for an empty array, so a setting without dependencies needs only the tier
        // check.
        val dependenciesAreTrue = dependencies.all {
            val key = it.key
            // The sealed hierarchy makes this when exhaustive; only string-set dependencies use
            // the comparator, where a result of 0 counts as a match.
            when (key) {
                is BooleanSetting -> {
                    key.read(ctx) === (it.value as T)
                }
                is IntSetting -> {
                    key.read(ctx) == (it.value as T)
                }
                is StringSetSetting<*> -> {
                    if (it.comparator != null) (it.comparator!! as Comparator<Any?>).compare(
                        key.read(ctx),
                        it.value
                    ) == 0 else key.read(ctx) == (it.value as T)
                }
                is PlaceholderSetting -> it.value === key.read(ctx)
            }
        }

        // Settings of a product tier fall back to their default until the tier is purchased
        return if (tier == null || purchased) {
            if (dependenciesAreTrue) read(ctx) else defaultValue(ctx)
        } else {
            defaultValue(ctx)
        }
    }

    abstract fun observe(ctx: Context): LiveData<T>

    abstract fun read(ctx: Context): T

    abstract fun defaultValue(ctx: Context): T

    fun build(ctx: Context): DependentLiveData<T> {
        val live = if (tier == null) {
            observe(ctx)
        } else {
            FallbackLiveData(observe(ctx), defaultValue(ctx), ctx.localeManager.purchasedLiveData(tier))
        }

        // Each dependency becomes a FlagLiveData that holds whether it matches.
        return DependentLiveData(
            live, defaultValue(ctx), *dependencies.map {
                FlagLiveData(ctx, it as Dependency<Any?>)
            }.toTypedArray()
        )
    }
}
