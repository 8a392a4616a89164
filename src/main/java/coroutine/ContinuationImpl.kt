/*
 * Abstract continuation base that keeps a slot for the intercepted continuation and marks it
 * released by storing CompletedContinuation.
 */
package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal abstract class ContinuationImpl : BaseContinuationImpl() {

    @Transient
    @JvmField
    var intercepted: Continuation<Any?>? = null

    final override fun releaseIntercepted() {
        val intercepted = intercepted
        if (intercepted !== null && intercepted !== this)
            throw NullPointerException()
        // This store is reached only when the slot was null or held this object itself.
        this.intercepted = CompletedContinuation
    }

    // No context is available here; reading it always fails
    final override val context: CoroutineContext
        get() = throw NullPointerException()
}
