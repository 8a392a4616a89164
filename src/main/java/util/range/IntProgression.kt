/*
 * Defines an Int progression that starts at first and moves by step. Its last value is snapped to
 * the final value actually reachable in whole steps. Iteration is handed to IntProgressionIterator
 * using that snapped last. The snap is computed with positiveMod on remainders rather than by
 * counting steps.
 */
package util.range

public open class IntProgression
constructor(
    public val first: Int,
    last: Int,
    public val step: Int
) : Iterable<Int> {

    public val last: Int

    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        // The negative branch below negates step, and negating Int.MIN_VALUE would overflow.
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")

        // For example, first=1, last=10, step=4 gives 10 − positiveMod(2 − 1, 4) = 9, so the
        // elements are 1, 5, 9.
        this.last = getProgressionLastElement(first, last, step)
    }


    final override fun iterator(): IntProgressionIterator =
        IntProgressionIterator(first, last, step)
}

private fun positiveMod(a: Int, b: Int): Int {
    val mod = a % b
    // For a positive b the result always lies in 0 until b, even when a is negative.
    return if (mod < 0) mod + b else mod
}

// Moves end back to the last value reachable from start in whole steps.
private fun getProgressionLastElement(start: Int, end: Int, step: Int): Int {
    if (step > 0) {
        if (start < end) return end - positiveMod(positiveMod(end, step) - positiveMod(start, step), step)
    } else {
        if (step >= 0) throw IllegalArgumentException("Step is zero.")
        // For example, start=10, end=1, step=-3 gives 1 + positiveMod(1 − 1, 3) = 1, so the
        // elements are 10, 7, 4, 1.
        if (start > end) return end + positiveMod(positiveMod(start, -step) - positiveMod(end, -step), -step)
    }
    // An empty progression, or one where start equals end, keeps end as given.
    return end
}
