/*
 * Dispatches media key presses and holds a partial wake lock, along with small state that the scan
 * code reads. The volatile wakeLock field is replaced on each acquire. defaultState in the
 * companion is one instance shared by all controllers, and RowCache reads it to decide whether to
 * pick a row at all.
 */
package app.bluetooth.scan

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.PowerManager
import android.view.KeyEvent
import java.util.Date
import timber.log.Timber

class MediaKeyController(val context: Context) {
    val handler = Handler()
    val receiver = MediaKeyReceiver(this)

    var enabled = true

    @Volatile
    var wakeLock: PowerManager.WakeLock? = null

    /**
     * Releases any previous lock first, then creates a lock that is not reference counted and
     * times out after 1000·60·60·24·20 ms, which is 20 days. If no PowerManager is available, it
     * returns after the release.
     */
    fun acquireWakeLock() {
        Timber.tag("WakeLock").d("acquired")
        wakeLock?.release()

        val powerManager: PowerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            ?: return

        val instance = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MediaKeyController::class.java.name)
            .apply {
                setReferenceCounted(false)
                acquire(1000 * 60 * 60 * 24 * 20L)
            }
        wakeLock = instance
    }


    var lastUuid = LastUUID()

    data class LastUUID(
        val uuid: Long = -1L,
        val timestamp: Long = Date().time,
    )

    var muted = false

    data class UnclearMaster(
        val left: Boolean = false,
        val right: Boolean = false,
        val oldUUID: Long = -1L,
        var newUUID: Long = -1L,
    )

    fun adjustVolume(i: Int) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return

        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, i))
        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, i))

        val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        /**
         * Sets the music volume one step up, one step down, then back to the level read above, so
         * the stream ends where it started; at level 7 the writes are 8, 6 and 7.
         */
        intArrayOf(1, -1, 0).forEach {
            audioManager.setStreamVolume(
                /* streamType = */ AudioManager.STREAM_MUSIC,
                /* index = */ streamVolume + it,
                /* flags = */ 0
            )
        }
    }

    companion object {
        var defaultState = UnclearMaster()
    }
}
