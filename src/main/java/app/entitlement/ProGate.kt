package app.entitlement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.device.setIfChanged

/**
 * Combines the latest value of [DependentLiveData] (false while it has none) with the
 * pro flag from a second source and emits both as a [Container].
 */
class ProGate(enabledSource: DependentLiveData<Boolean>, dataSource: LiveData<Boolean>) : MediatorLiveData<ProGate.Container>() {

	data class Container(val value: Boolean, val isPro: Boolean)

	private var enabled = false
	private var pro: Boolean? = null

	init {
		// Container.value carries enabledSource's latest value, false until it first emits; isPro
		// carries dataSource's value, false until that emits.
		addSource(enabledSource) { pro = it; setIfChanged(Container(pro ?: false, enabled)) }
		addSource(dataSource) { enabled = it; setIfChanged(Container(pro ?: false, enabled)) }
	}
}
