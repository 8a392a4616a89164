/*
 * Adds one throwable to another's suppressed list through reflection rather than a direct call to
 * Throwable.addSuppressed. The method lookup runs once, when ReflectionCache is first used, and
 * every addSuppressed call reuses its result. If no matching method is found, addSuppressed
 * silently does nothing.
 */
package throwable

import random.RandomBase
import random.StorageRandom
import java.lang.reflect.Method

internal open class ThrowableSuppressor {

    object ReflectionCache {

        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods: Array<Method> = Throwable::class.java.methods
            var saddSuppressedMethod: Method? = null
            for (method in throwableMethods) {
                if (method.name == "addSuppressed") {
                    val parameterTypes = method.parameterTypes
                    // Only the overload with exactly one Throwable parameter is accepted, and the
                    // first match ends the search.
                    if (parameterTypes.size == 1 && parameterTypes[0] == Throwable::class.java) {
                        saddSuppressedMethod = method
                        break
                    }
                }
            }

            addSuppressedMethod = saddSuppressedMethod

            // Looks up getSuppressed; the result is not kept
            for (method in throwableMethods) {
                if (method.name == "getSuppressed") {
                    break
                }
            }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        val addSuppressedMethod = ReflectionCache.addSuppressedMethod
        if (addSuppressedMethod != null) {
            // Called on cause, so exception is recorded as suppressed by cause; reflection wraps
            // any error thrown inside in InvocationTargetException.
            addSuppressedMethod.invoke(cause, exception)
        }
    }

    open fun createNoop(): RandomBase {
        return StorageRandom()
    }
}
