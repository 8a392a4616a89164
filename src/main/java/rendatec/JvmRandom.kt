package rendatec

import random.AbstractRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**A [Random] implementation that uses [ThreadLocalRandom]*/
class JvmRandom : AbstractRandom() {
    /**
     * Fetched on each access, so every thread uses its own generator.
     */
    override val impl: Random
        get() = ThreadLocalRandom.current()
}
