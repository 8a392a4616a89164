package random

import java.util.Random

/**An [AbstractRandom] that takes its [Random] instance from an [ImplStorage]*/
class StorageRandom : AbstractRandom() {
    private val storage = ImplStorage()
    /**
     * Read on every access, so each call sees the storage's current instance.
     */
    override val impl: Random
        get() = storage.get() as Random
}
