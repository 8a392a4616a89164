/*
 * Plugs s1.b_2 views into the IndicatorAttacher flow, using their adapter for change notifications
 * and a LegacyPagerController for paging.
 */
package dotsindicator

import basedots.BaseDotsIndicator

class LegacyPagerAttacher : IndicatorAttacher<s1.b_2, s1.a_2>() {

    override fun registerObserver(
        attachable: s1.b_2,
        adapter: s1.a_2,
        action: () -> Unit,
    ) {
        // Wrapping the action in a DataSetCallbackObserver runs it on each onChanged call.
        adapter.a.registerObserver(DataSetCallbackObserver(action))
    }

    override fun getAdapter(attachable: s1.b_2): s1.a_2? {
        return attachable.adapter
    }

    override fun createController(attachable: s1.b_2, adapter: s1.a_2): BaseDotsIndicator.Pager {
        return LegacyPagerController(attachable)
    }
}
