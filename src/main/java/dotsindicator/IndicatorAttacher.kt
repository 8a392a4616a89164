package dotsindicator

import basedots.BaseDotsIndicator

/**Attaches a dots indicator to a pager and refreshes it when the pager's adapter changes*/
abstract class IndicatorAttacher<Attachable, Adapter> {

    /**Attaches a dots indicator to this receiver view pager.
     * This method should be called after you assigned an adapter to the pager.
     *
     * @param dotsIndicator DotsIndicator instance already placed in the layout
     * */
    fun attach(dotsIndicator: BaseDotsIndicator, attachable: Attachable) {

        // Fails fast when no adapter is set, because both the observer and the controller need
        // one.
        val adapter = getAdapter(attachable) ?: throw IllegalStateException(
            "Please set an adapter to the view pager (1 or 2) or the recycler " +
                    "before initializing the dots indicator"
        )

        // The refresh is posted, so it runs later on the view's message queue instead of inside
        // the adapter's notification.
        registerObserver(attachable, adapter) {
            dotsIndicator.post { dotsIndicator.refresh() }
        }

        // The pager is set first; the immediate refresh then draws the current state without
        // waiting for a change.
        dotsIndicator.setPager(createController(attachable, adapter))
        dotsIndicator.refresh()
    }

    abstract fun registerObserver(
        attachable: Attachable,
        adapter: Adapter,
        action: () -> Unit
    )

    abstract fun getAdapter(attachable: Attachable): Adapter?

    abstract fun createController(
        attachable: Attachable,
        adapter: Adapter,
    ): BaseDotsIndicator.Pager
}
