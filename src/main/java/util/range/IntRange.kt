/*
 * A closed range with step 1. Every empty range equals every other one and hashes to -1, while a
 * non-empty range compares by first and last.
 */
package util.range

public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {

    public override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
            first == other.first && last == other.last)

    public override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    public fun isEmpty(): Boolean = first > last

    public override fun toString(): String = "$first..$last"

    public companion object {
        /**
         * 1 > 0, so this range is empty.
         */
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
