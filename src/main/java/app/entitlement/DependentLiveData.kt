package app.entitlement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.device.setIfChanged

/**
 * Mirrors [main], re-publishing its current value whenever one of the dependencies changes.
 */
class DependentLiveData<T>(
	private val main: LiveData<T>,
	private val fallback: T,
	vararg dependencies: FlagLiveData<*>
) : MediatorLiveData<T>() {

	private val dependencies = dependencies

	init {
		addSource(main) { publishIfReady(it) }
		for (dependency in dependencies) {
			addSource(dependency) { publishIfReady(main.value) }
		}
	}

	/**
	 * Only a dependency holding exactly false blocks publishing; one with no value yet does not.
	 * Dependency changes re-read main.value, which may still be null.
	 */
	private fun publishIfReady(optionValue: T?) {
		// dependencies without a value yet are skipped
		for (dep in dependencies) if (dep.value == false) return
		setIfChanged(optionValue)
	}
}
