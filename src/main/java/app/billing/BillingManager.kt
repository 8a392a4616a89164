package app.billing

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import androidx.appcompat.widget.o_2
import androidx.lifecycle.r_2
import app.device.setIfChanged
import com.android.billingclient.api.Purchase
import j2.BillingClientStateListener
import j2.BillingResult
import j2.PurchasesUpdatedListener
import j2.q
import j2.u_2
import m4.i_2
import java.io.IOException

class BillingManager(context: Context) : PurchasesUpdatedListener {
	private var ready = false
	internal val purchases = mutableSetOf<Purchase>()
	val skuDetails = mutableMapOf<String, Any>()
	val purchaseDetails = mutableMapOf<String, Any>()

	val purchaseAgeMillis = r_2<Long>().apply { j(0L) }

	/** Mapping of product to LiveData representing ownership of that product by the user. */
	val productOwned = mutableMapOf<ProductType, r_2<Boolean>>().apply {
		for (type in ProductType.values()) put(type, r_2<Boolean>().apply { j(false) })
	}

	private val billingClient: j2.a_2 = j2.a_2(true, context, this)

	init {
		// billingClient is declared above, so it is already set when startConnection reads it
		// here.
		u8.a_2.a("Starting setup.")

		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
		startConnection {
			u8.a_2.a("Setup successful. Querying inventory.")
			executeWhenReady(InventoryQuery(this))
		}
	}

	@SuppressLint("SwitchIntDef")
	override fun onPurchasesUpdated(res: BillingResult, list: List<Purchase>?) {
		// Any code other than 0, 7 or 1 returns without touching purchases or ownership.
		when (res.responseCode) {
			// OK or item already owned
			0, 7 -> Unit
			1 -> {
				u8.a_2.c.e("onPurchasesUpdated() – user canceled the purchase flow – skipping")
				return
			}
			else -> {
				u8.a_2.c("onPurchaseUpdated() got unknown result code: " + res + ".responseCode")
				return
			}
		}

		// This aliases purchases, so verified purchases accumulate across callbacks and are never
		// removed here.
		val owned = purchases

		if (list != null) for (purchase in list) {
			// Verify the purchase.
			val originalJson = purchase.originalJson
			val signature = purchase.signature
			val valid = try {
				o_2.m(originalJson, signature)
			} catch (e: IOException) {
				u8.a_2.c.b(e, "Got an exception trying to validate a purchase")
				false
			}
			// Purchases whose check fails or throws IOException never reach the owned set.
			if (!valid) {
				u8.a_2.c.e("Got a purchase: $purchase; but signature is bad. Skipping")
				continue
			}
			u8.a_2.a("Got a verified purchase: $purchase")

			owned.add(purchase)
		}

		// PRO is set by the branch below instead.
		for (type in ProductType.values().filter { it != ProductType.PRO }) {
			val liveData = productOwned[type]
			if (liveData != null) {
				// Relies on toString returning the sku string.
				val isOwned = owned.any { it.skus.any { it == type.toString() } }
				liveData.setIfChanged(isOwned)
			}
		}

		// Purchases that hold any product other than the coffee one
		val candidates = owned.filter { it.skus.any { it != "non_consumable_coffee" } }
		val purchase = candidates.maxByOrNull { it.c.optLong("purchaseTime") }
		val age = purchaseAgeMillis
		// Owning the coffee SKU overrides the time-limited grant: age resets to 0 and PRO follows
		// that ownership.
		if (purchase == null || owned.any { it.skus.any { it == "non_consumable_coffee" } }) {
			age.j(0L)
			val liveData = productOwned[ProductType.PRO]
			if (liveData != null) liveData.setIfChanged(owned.any { it.skus.any { it == "non_consumable_coffee" } })
		}
		else {
			age.j(System.currentTimeMillis() - purchase.c.optLong("purchaseTime"))
			val ageMillis = age.d() ?: 0L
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
		// ready is cleared on disconnect, so a later call reconnects before running the callback.
		if(ready) callback()
		else startConnection(callback)
	}

	private fun startConnection(callback: () -> Unit) {
		val client = billingClient
		val listener = object : BillingClientStateListener {
			override fun onBillingSetupFinished(p0: BillingResult) {
				u8.a_2.a("Setup finished. Response code is: %d", p0.responseCode)
				// The callback runs only on code 0; on failure it is dropped, not retried.
				if(p0.responseCode == 0) {
					ready = true
					callback()
				}
			}

			override fun onBillingServiceDisconnected() {
				ready = false
			}
		}
		// The first three branches and the bind-failure path report through the listener, so the
		// callback can run before startConnection returns.
		if (client.h()) {
			i_2.f("BillingClient", "Service connection is valid. No need to re-initialize.")
			listener.onBillingSetupFinished(j2.r_2.h)
		} else if (client.a == 1) {
			i_2.g("BillingClient", "Client is already in the process of connecting to billing service.")
			listener.onBillingSetupFinished(j2.r_2.c)
		} else if (client.a == 3) {
			i_2.g("BillingClient", "Client was already closed and can't be reused. Please create another instance.")
			listener.onBillingSetupFinished(j2.r_2.i)
		} else {
			// Marked 1 before binding so overlapping calls see a connection in progress; reset to
			// 0 if binding fails.
			client.a = 1
			val broadcastManager = client.d
			val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
			filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING")
			val receiver = broadcastManager.p as u_2
			val receiverContext = broadcastManager.o as Context
			// receiver.b ensures the receiver is registered at most once.
			if (!receiver.b) {
				receiverContext.registerReceiver(receiver.c.p as u_2, filter)
				receiver.b = true
			}
			i_2.f("BillingClient", "Starting in-app billing setup.")
			client.g = q(client, listener)
			val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
			intent.setPackage("com.android.vending")
			val services: List<ResolveInfo>? = client.e.packageManager.queryIntentServices(intent, 0)
			// Only the first resolved service is tried, and only if it belongs to
			// com.android.vending.
			if (services != null && !services.isEmpty()) {
				val serviceInfo: ServiceInfo? = services[0].serviceInfo
				if (serviceInfo != null) {
					val packageName = serviceInfo.packageName
					val name = serviceInfo.name
					if ("com.android.vending" == packageName && name != null) {
						val component = ComponentName(packageName, name)
						val bindIntent = Intent(intent)
						bindIntent.component = component
						bindIntent.putExtra("playBillingLibraryVersion", client.b)
						// On a successful bind the setup result arrives later through client.g.
						if (client.e.bindService(bindIntent, client.g, 1)) {
							i_2.f("BillingClient", "Service was bonded successfully.")
							return
						}
						i_2.g("BillingClient", "Connection to Billing service is blocked.")
					} else {
						i_2.g("BillingClient", "The device doesn't have valid Play Store.")
					}
				}
			}
			client.a = 0
			i_2.f("BillingClient", "Billing service unavailable on device.")
			listener.onBillingSetupFinished(j2.r_2.b)
		}
	}

	/** Enumeration of products the app can query for */
	enum class ProductType(private val sku: String) {
		PRO("non_consumable_coffee");

		override fun toString(): String = sku
	}

	companion object {
		@Suppress("Unused")
		@JvmStatic
		fun isBillingReady(manager: BillingManager): Boolean {
			val client = manager.billingClient
			val result: BillingResult? =
				if (!client.h()) j2.r_2.i
				else if (client.p) j2.r_2.h
				else j2.r_2.n
			// Only response code 0 counts as ready.
			return result != null && result.responseCode == 0
		}
	}
}
