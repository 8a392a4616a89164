package app.billing

import com.android.billingclient.api.BillingClient

/**
 * Queries the purchases the store knows and hands them to the manager as if they had just been
 * made.
 */
class InventoryQuery(private val manager: BillingManager) : () -> Unit {
    override fun invoke() {
        manager.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
            manager.onPurchasesUpdated(result, purchases)
        }
    }
}
