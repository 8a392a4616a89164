/*
 * Adapts a ViewPager2 to BaseDotsIndicator.Pager: position reads and page jumps go straight to the
 * pager, counts come from the adapter's c() and fall back to zero or false, and scrolling reaches
 * the helper through PagerListener.
 */
package dotsindicator

import androidx.viewpager2.widget.ViewPager2
import basedots.BaseDotsIndicator
import basedots.PageChangeHelper

class ViewPager2Controller(private val pager: ViewPager2) : BaseDotsIndicator.Pager {

    private var pageListener: PagerListener? = null

    override fun getCurrentItem(): Int {
        return pager.currentItem
    }

    override fun setCurrentItem(index: Int) {
        pager.b(index)
    }

    override fun removeListener() {
        // Removes only the listener stored by the latest addListener call, and does nothing if
        // none was added.
        pageListener?.let { pager.q.a.remove(it) }
    }

    override fun addListener(onPageChangeListenerHelper: PageChangeHelper) {
        PagerListener(onPageChangeListenerHelper).also {
            pageListener = it
            pager.q.a.add(it)
        }
    }

    override fun hasItems(): Boolean {
        return pager.adapter?.c()?.let { it > 0 } ?: false
    }

    override fun getCount(): Int {
        return pager.adapter?.c() ?: 0
    }

    override val isEmpty: Boolean
        get() = pager?.adapter?.c() == 0

    private class PagerListener(private val helper: PageChangeHelper) :
        ViewPager2.e_2() {

        override fun b(
            positionOffset: Float,
            position: Int,
            positionOffsetPixels: Int,
        ) {
            // The arguments are swapped when forwarded: the helper receives position first, then
            // positionOffset.
            helper.onPageScrolled(position, positionOffset)
        }
    }
}
