/*
 * Computes a value once from the first get call's argument using double-checked locking; later
 * calls ignore their argument, and the initializer is then released.
 */
package app.device

/**
 * Thread-safe value initialised lazily on first read.
 */

open class LazyValue<T, A>(private var initializer: ((A) -> T)?) {

    @Volatile private var value: T? = null

    fun get(initializer: A): T {
        val current = value
        return current ?: synchronized(this) {
            val current2 = value
            current2 ?: initializer.let { initializer ->
                this.initializer!!.invoke(initializer).also {
                    value = it
                    this.initializer = null
                }
            }
        }
    }
}
