/*
 * Robolectric tests of billing with no store present and of a purchase whose signature fails. The
 * first reaches the billing manager through the context's localeManager and checks that neither
 * readiness nor ownership is reported; the second passes a purchase straight to onPurchasesUpdated
 * and checks it is dropped.
 */
package app.billing

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.billing.BillingManager.ProductType
import app.device.localeManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun withoutAStoreBillingIsUnavailableAndProStaysFalse() {
        val holder = ctx.localeManager
        // The extension property and LocaleManager.get have to return the same holder.
        assertSame(holder, LocaleManager.get(ctx))
        var ran = false
        holder.billingManager.executeWhenReady { ran = true }
        // Running the queued main-looper tasks gives executeWhenReady its chance to run the block,
        // which must still not happen.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ran)
        assertFalse(BillingManager.isBillingReady(holder.billingManager))
        assertFalse(holder.isPurchased(ProductType.PRO))
        assertEquals(false, holder.purchasedLiveData(ProductType.PRO).value)
        // With no purchase the age reads 0, not null.
        assertEquals(0L, holder.billingManager.purchaseAgeMillis.value)
    }

    @Test
    fun purchaseWithABadSignatureGrantsNothing() {
        val manager = ctx.localeManager.billingManager
        // The JSON carries a product id, the current time and a token, so the signature is the
        // part set to fail.
        val json = """{"productId":"non_consumable_coffee","purchaseTime":${System.currentTimeMillis()},"purchaseToken":"t","purchaseState":1}"""
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        // An OK result with a signature that does not match the JSON.
        manager.onPurchasesUpdated(ok, listOf(Purchase(json, "c2lnbmF0dXJl")))
        assertEquals(false, manager.productOwned[ProductType.PRO]!!.value)
        assertEquals(emptySet<Purchase>(), manager.purchases)
        // Checks the verifier on its own too, so a failure shows whether the verification or the
        // manager let the purchase through.
        assertFalse(PurchaseVerifier.verify(json, "c2lnbmF0dXJl"))
    }
}
