/*
 * Animator update listener that paints the root view's background with each ARGB value of the
 * animation, logging every value under the Animation tag.
 */
package app.settings

import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import android.view.View
import timber.log.Timber

class BackgroundColorUpdater(val root: View) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val color = animator.animatedValue as Int
        Timber.tag("Animation").d(color.toString())
        root.background = ColorDrawable(color)
    }

}
