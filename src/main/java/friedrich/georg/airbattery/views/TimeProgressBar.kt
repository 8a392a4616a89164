/*
 * Draws a full-width track and a fill whose width is the progress percentage of the view.
 * setProgress either shows the value at once or animates from the shown value, each frame going
 * through showProgress to store it and redraw. The animation flag and duration are read when
 * setProgress runs, so they must be set before it.
 */
package friedrich.georg.airbattery.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import friedrich.georg.airbattery.R

/**
 * A horizontal bar filled to progress out of 100. With animation on, a new progress is reached
 * over the animation duration; with it off, at once.
 */
class TimeProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val trackPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.progress_track) }
    private val fillPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.progress_fill) }
    private var animateProgress = false
    private var animationDuration = 0L
    private var animator: ValueAnimator? = null
    private var progress = 0f

    fun setAnimateProgress(animate: Boolean) {
        animateProgress = animate
    }

    fun setProgressAnimationDuration(duration: Long) {
        animationDuration = duration
    }

    fun setProgress(newProgress: Float) {
        // A running animation is cancelled first, so its frames cannot overwrite the new target.
        animator?.cancel()
        if (animateProgress) {
            // Starts from the value shown now, so a cancelled run continues from where it stopped,
            // e.g. 40 to 100.
            animator = ValueAnimator.ofFloat(progress, newProgress).apply {
                duration = animationDuration
                addUpdateListener { showProgress(it.animatedValue as Float) }
                start()
            }
        } else {
            showProgress(newProgress)
        }
    }

    private fun showProgress(value: Float) {
        progress = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), trackPaint)
        // Fill width is width × progress / 100: 300 px wide at progress 40 gives 120 px; the track
        // is drawn first so the fill covers it.
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), fillPaint)
    }
}
