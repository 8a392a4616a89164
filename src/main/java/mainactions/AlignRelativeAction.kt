/*
 * Moves an ImageView's horizontal alignment against a RelativeLayout anchor, and offers one shared
 * instance that can be passed wherever a function is expected.
 */
package mainactions

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

class AlignRelativeAction : (View, Int, Boolean) -> Unit {
    /**
     * The cast throws ClassCastException unless the view is an ImageView.
     */
    override fun invoke(view: View, anchorId: Int, align: Boolean) =
        alignView(view as ImageView, anchorId, align)

    fun alignView(view: ImageView, anchorId: Int, align: Boolean) {
        // When align is true, ALIGN_LEFT is added and ALIGN_RIGHT dropped, and false does the
        // reverse, so only one of the two rules remains.
        val (add, remove) = if (align) Pair(RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_RIGHT)
        else Pair(RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_LEFT)
        // The view must sit in a RelativeLayout, or this cast fails.
        val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
        layoutParams.removeRule(remove)
        layoutParams.addRule(add, anchorId)
        view.layoutParams = layoutParams
    }

    companion object {
        val instance = AlignRelativeAction()
    }
}
