// Stand-in for Firebase Analytics, whose server can't be had here: one instance per process, it
// sends nothing. Only the members that the app calls.
package com.google.firebase.analytics

import android.content.Context

class FirebaseAnalytics private constructor() {
    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
