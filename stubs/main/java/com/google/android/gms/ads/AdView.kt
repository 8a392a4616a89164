// Stand-in for the Mobile Ads banner view, whose ad servers can't be had here: no ad is fetched,
// the view shows a plain placeholder (its text and background from the layout) instead.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun loadAd(@Suppress("UNUSED_PARAMETER") adRequest: AdRequest) = Unit

    fun pause() = Unit

    fun resume() = Unit
}
