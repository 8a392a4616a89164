package mainactions

import android.view.ViewTreeObserver
import friedrich.georg.airbattery.views.TimeProgressBar

/**
 * Starts the bar's run to full once it is laid out, so the animation is seen from its start. It
 * removes itself, so later layouts do not restart it.
 */
class ProgressLayoutListener(private val progressBar: TimeProgressBar) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        progressBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
        progressBar.setProgress(100f)
    }
}
