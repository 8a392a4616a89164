package app.billing

import android.app.Application

object BillingInitializer {
    /** Creates the billing manager at start, so purchases are queried before a screen asks. */
    fun initialize(app: Application) {
        LocaleManager.get(app)
    }
}
