/*
 * Adapts an s1.b_2 view to BaseDotsIndicator.Pager; counts come from its adapter's a() and read as
 * zero or false when no adapter is set.
 */
package dotsindicator

import basedots.BaseDotsIndicator
import basedots.PageChangeHelper

class LegacyPagerController(private val pager: s1.b_2) : BaseDotsIndicator.Pager {

    private var pageListener: NoopPageListener? = null

    override fun getCurrentItem(): Int {
        return pager.getCurrentItem()
    }

    override fun setCurrentItem(index: Int) {
        pager.z = false
        pager.g(index, false)
    }

    override fun removeListener() {
        // Removes only the listener from the latest addListener call, and does nothing before any
        // was added.
        pageListener?.let { listener -> pager.L?.remove(listener) }
    }

    override fun addListener(onPageChangeListenerHelper: PageChangeHelper) {
        NoopPageListener(onPageChangeListenerHelper).also {
            pageListener = it
            // The listener list may still be null, so the first add allocates it.
            if (pager.L == null) {
                pager.L = ArrayList()
            }
            pager.L.add(it)
        }
    }

    override fun hasItems(): Boolean {
        // An adapter count of 3 gives true, while a count of 0 or a missing adapter gives false.
        return pager.adapter?.a()?.let { it > 0 } ?: false
    }

    override fun getCount(): Int {
        return pager.adapter?.a() ?: 0
    }

    override val isEmpty: Boolean
        get() = pager?.adapter?.a() == 0

    private class NoopPageListener(helper: PageChangeHelper) : s1.b_2.e_2 {

        override fun a() {}
        override fun b() {}
    }
}
