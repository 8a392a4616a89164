package util.range

import kotlin.collections.IntIterator

/**
 * Walks from first toward end by step and yields end as the final element. hasMore starts false
 * when the progression is empty. Because end is already snapped, nextValue lands on it exactly.
 */
class IntProgressionIterator(first: Int, val end: Int, val step: Int) : IntIterator() {
    private var hasMore: Boolean = if (step > 0) first <= end else first >= end
    private var nextValue: Int = if (hasMore) first else end

    override fun hasNext(): Boolean = hasMore

    override fun nextInt(): Int {
        val next = nextValue
        // Stopping when the value equals end avoids adding step past end, which could overflow
        // near the Int bounds.
        if (next == end) {
            if (!hasMore) throw NoSuchElementException()
            hasMore = false
        } else {
            nextValue += step
        }
        return next
    }
}
