package app.bluetooth.scan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

/** Marks the controller muted when audio leaves the headset (players pause then). */
class MediaKeyReceiver(private val controller: MediaKeyController) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) controller.muted = true
    }
}
