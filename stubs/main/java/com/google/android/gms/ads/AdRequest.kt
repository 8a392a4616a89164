// Stand-in for the Mobile Ads request, whose ad servers can't be had here: a request carries
// nothing. Only the members that the app calls.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
