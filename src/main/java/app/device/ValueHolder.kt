package app.device

/**
 * Keeps one element per source. An element whose source is already held updates the held one in
 * place (which keeps its identity), any other is added. Iteration must hold the holder's monitor.
 */
class ValueHolder<T : ValueHolder.Updatable>(private val source: Source<T>) : Iterable<T> {
    private val values = ArrayList<T>()

    /** Returns the held element that now carries the value. */
    fun put(value: T): T = synchronized(this) {
        values.firstOrNull { source.isSameSource(it, value) }?.also { it.updateFrom(value) }
            ?: value.also { values.add(it) }
    }

    override fun iterator(): Iterator<T> = values.iterator()

    interface Updatable {
        fun updateFrom(o: Any?)
    }

    /** Tells whether two elements come from the same source. */
    interface Source<T> {
        fun isSameSource(held: T, new: T): Boolean
    }
}
