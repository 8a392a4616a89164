/*
 * One BillingManager, built on the application context, backs both ownership queries. The
 * companion's LazyValue creates instances from a Context.
 */
package app.billing

import android.content.Context
import androidx.lifecycle.LiveData
import app.billing.BillingManager.ProductType
import app.device.LazyValue

/**
 * Holds the process's one [BillingManager] and answers what is purchased.
 */
class LocaleManager private constructor(context: Context) {

    val billingManager = BillingManager(context.applicationContext)

    fun purchasedLiveData(tier: ProductType): LiveData<Boolean> = billingManager.productOwned.getValue(tier)

    /**
     * A LiveData that holds no value yet reads as not purchased.
     */
    fun isPurchased(tier: ProductType): Boolean = purchasedLiveData(tier).value == true

    companion object : LazyValue<LocaleManager, Context>(::LocaleManager)
}
