/*
 * Puts a saved background drawable back on the view when the animation ends; start, repeat and
 * cancel do nothing, so a cancelled animation leaves its last frame.
 */
package app.settings

import android.animation.Animator
import android.graphics.drawable.Drawable
import android.view.View

class BackgroundRestoreListener(val view: View,
                                val drawable: Drawable?
) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        view.background = drawable
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
