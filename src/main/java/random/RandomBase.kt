package random

import java.io.Serializable
import throwable.PlatformRandomProvider

/**The core random functions*/
abstract class RandomBase {
    abstract fun nextBits(): Int

    /**The default random instance, that uses the [platformInstance] to get random numbers*/
    companion object Default : RandomBase(), Serializable {
        /**
         * Created once when the companion initializes; every nextBits call on Default delegates to
         * it.
         */
        private val platformInstance: RandomBase = PlatformRandomProvider.instance.createRandom()
        override fun nextBits() = platformInstance.nextBits()
    }
}
