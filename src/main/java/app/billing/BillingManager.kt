/*
 * Wraps a Play Billing client and turns verified purchases into ownership LiveData. Construction
 * starts the connection, and once setup succeeds it runs an InventoryQuery built on this manager.
 * The client reports purchases to onPurchasesUpdated. That method checks each signature with
 * PurchaseVerifier, adds the valid ones to purchases, and recomputes productOwned and
 * purchaseAgeMillis from the whole set. The ready flag is set and cleared by the connection
 * listener, and executeWhenReady reads it to decide whether to run a callback at once or reconnect
 * first.
 */
package app.billing

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import androidx.lifecycle.MutableLiveData
import app.device.setIfChanged
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import timber.log.Timber
import java.io.IOException

class BillingManager(context: Context) : PurchasesUpdatedListener {
	/**
	 * Becomes true only when setup returns response code 0, and goes back to false when the
	 * service disconnects.
	 */
	private var ready = false
	/**
	 * Verified purchases build up here across callbacks, and ownership is worked out again from
	 * the full set on every update.
	 */
	internal val purchases = mutableSetOf<Purchase>()
	val skuDetails = mutableMapOf<String, Any>()
	val purchaseDetails = mutableMapOf<String, Any>()

	/**
	 * Milliseconds since the newest purchase holding some other sku, or 0 when there is no such
	 * purchase or the PRO sku is owned.
	 */
	val purchaseAgeMillis = MutableLiveData(0L)

	/** Mapping of product to LiveData representing ownership of that product by the user. */
	val productOwned = mutableMapOf<ProductType, MutableLiveData<Boolean>>().apply {
		// Every enum constant gets an entry starting at false, so the lookups in
		// onPurchasesUpdated find a LiveData for each type.
		for (type in ProductType.values()) put(type, MutableLiveData(false))
	}

	internal val billingClient: BillingClient =
		BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()

	/**
	 * This runs after the property initializers above, so billingClient already exists when
	 * startConnection reads it.
	 */
	init {
		Timber.d("Starting setup.")

		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
		startConnection {
			Timber.d("Setup successful. Querying inventory.")
			executeWhenReady(InventoryQuery(this))
		}
	}

	@SuppressLint("SwitchIntDef")
	override fun onPurchasesUpdated(res: BillingResult, list: List<Purchase>?) {
		// Codes 0 and 7 go on to processing, while 1 and any other code return without changing
		// any state.
		when (res.responseCode) {
			// OK or item already owned
			0, 7 -> Unit
			1 -> {
				Timber.i("onPurchasesUpdated() – user canceled the purchase flow – skipping")
				return
			}
			else -> {
				Timber.w("onPurchaseUpdated() got unknown result code: " + res.responseCode)
				return
			}
		}

		val owned = purchases

		if (list != null) for (purchase in list) {
			// Verify the purchase.
			val originalJson = purchase.originalJson
			val signature = purchase.signature
			// An IOException counts as an invalid signature, so one failing purchase is skipped
			// rather than ending the loop.
			val valid = try {
				PurchaseVerifier.verify(originalJson, signature)
			} catch (e: IOException) {
				Timber.e(e, "Got an exception trying to validate a purchase")
				false
			}
			if (!valid) {
				Timber.w("Got a purchase: $purchase; but signature is bad. Skipping")
				continue
			}
			Timber.d("Got a verified purchase: $purchase")

			owned.add(purchase)
		}

		for (type in ProductType.values().filter { it != ProductType.PRO }) {
			val liveData = productOwned[type]
			if (liveData != null) {
				// A type counts as owned when any held purchase lists its sku, since toString
				// returns that sku.
				val isOwned = owned.any { it.skus.any { it == type.toString() } }
				liveData.setIfChanged(isOwned)
			}
		}

		// Purchases that hold any product other than the coffee one
		val candidates = owned.filter { it.skus.any { it != "non_consumable_coffee" } }
		// The newest candidate by purchaseTime decides the age, and the result is null when there
		// are no candidates.
		val purchase = candidates.maxByOrNull { it.purchaseTime }
		val age = purchaseAgeMillis
		// When there is no candidate, or the PRO sku is held, the age resets to 0 and PRO simply
		// mirrors whether that sku is owned.
		if (purchase == null || owned.any { it.skus.any { it == "non_consumable_coffee" } }) {
			age.value = 0L
			val liveData = productOwned[ProductType.PRO]
			if (liveData != null) liveData.setIfChanged(owned.any { it.skus.any { it == "non_consumable_coffee" } })
		}
		else {
			// For example, a purchase 3 days old gives about 259,200,000 ms, which falls inside 1
			// until 1,209,600,000, so PRO is set to true; an age outside that range leaves PRO
			// unchanged.
			age.value = System.currentTimeMillis() - purchase.purchaseTime
			val ageMillis = age.value ?: 0L
			// PRO is granted for two weeks after such a purchase
			if (ageMillis in 1L until (1000L * 60 * 60 * 24 * 14)) {
				val liveData = productOwned[ProductType.PRO]
				if (liveData != null) liveData.setIfChanged(true)
			}
		}
	}

	/**
	 * Ensures that the billing client is ready and setup, then runs the given callback
	 */
	fun executeWhenReady(callback: () -> Unit) {
		// When not ready, the callback runs only after a later setup returns code 0.
		if(ready) callback()
		else startConnection(callback)
	}

	private fun startConnection(callback: () -> Unit) {
		val client = billingClient
		val listener = object : BillingClientStateListener {
			override fun onBillingSetupFinished(p0: BillingResult) {
				Timber.d("Setup finished. Response code is: %d", p0.responseCode)
				// A non-zero code leaves ready false and drops the callback without running it.
				if(p0.responseCode == 0) {
					ready = true
					callback()
				}
			}

			override fun onBillingServiceDisconnected() {
				ready = false
			}
		}
		client.startConnection(listener)
	}

	/** Enumeration of products the app can query for */
	enum class ProductType(val sku: String) {
		PRO("non_consumable_coffee");

		override fun toString(): String = sku
	}

	companion object {
		@Suppress("Unused")
		@JvmStatic
		fun isBillingReady(manager: BillingManager): Boolean {
			val client = manager.billingClient
			val result: BillingResult? = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
			return result != null && result.responseCode == 0
		}
	}
}
