// Stand-in for Firebase Crashlytics, whose server can't be had here: what the app reports goes to
// the log (Timber) instead of being uploaded. Only the members that the app calls.
package com.google.firebase.crashlytics

import timber.log.Timber

class FirebaseCrashlytics private constructor() {
    fun log(message: String) = Timber.tag("Crashlytics").i(message)

    fun recordException(throwable: Throwable) = Timber.tag("Crashlytics").e(throwable)

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
