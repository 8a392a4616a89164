// Stand-in for the Google Mobile Ads SDK entry point, whose ad servers can't be had here: there is
// nothing to set up, so initializing does nothing. Only the members that the app calls.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) = Unit
}
