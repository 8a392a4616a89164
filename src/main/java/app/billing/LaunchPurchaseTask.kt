/*
 * Invoked as a plain function, it asks the billing client for one in-app product's details. Inside
 * the callback, it starts the purchase flow over the given activity with the matching entry.
 */
package app.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetailsParams
import timber.log.Timber

/**
 * Looks up the product's details and starts the store's purchase flow for it.
 */
class LaunchPurchaseTask(
    private val manager: BillingManager,
    private val sku: String,
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType(BillingClient.SkuType.INAPP).build()
        manager.billingClient.querySkuDetailsAsync(params) { result, details ->
            val detail = details?.firstOrNull { it.sku == sku }
            if (result.responseCode != BillingClient.BillingResponseCode.OK || detail == null) {
                Timber.w("No details for %s: %s", sku, result.debugMessage)
                return@querySkuDetailsAsync
            }
            manager.skuDetails[sku] = detail
            manager.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(detail).build())
        }
    }
}
