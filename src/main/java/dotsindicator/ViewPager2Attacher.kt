/*
 * Plugs ViewPager2 into the IndicatorAttacher flow: its RecyclerView.e_2 adapter is fetched,
 * observed through an AdapterObserver that runs the refresh action, and paged by a
 * ViewPager2Controller.
 */
package dotsindicator

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import basedots.BaseDotsIndicator

class ViewPager2Attacher : IndicatorAttacher<ViewPager2, RecyclerView.e_2<*>>() {

    override fun registerObserver(
        attachable: ViewPager2,
        adapter: RecyclerView.e_2<*>,
        action: () -> Unit,
    ) {
        // Every change callback that AdapterObserver overrides invokes the action.
        adapter.a.registerObserver(AdapterObserver(action))
    }

    override fun getAdapter(attachable: ViewPager2): RecyclerView.e_2<*>? {
        return attachable.adapter
    }

    override fun createController(
        attachable: ViewPager2,
        adapter: RecyclerView.e_2<*>,
    ): BaseDotsIndicator.Pager {
        return ViewPager2Controller(attachable)
    }
}
