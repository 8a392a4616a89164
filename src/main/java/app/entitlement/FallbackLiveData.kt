/*
 * Publishes the source's value while the flag is true and the fallback otherwise, recomputing
 * whenever either one emits.
 */
package app.entitlement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.device.setIfChanged

/**
 * Publishes [source]'s value while [flag] is true, otherwise [fallback].
 */
class FallbackLiveData<T>(
	private val source: LiveData<T>,
	private val fallback: T,
	private val flag: LiveData<Boolean>
) : MediatorLiveData<T>() {

	private val invert: Boolean = false

	init {
		addSource(source) { publish() }
		addSource(flag) { publish() }
	}

	private fun publish() {
		// A flag with no value yet (null) never equals true, so the fallback is published until
		// the flag first emits true.
		val value = if (flag.value == !invert) source.value else fallback
		setIfChanged(value)
	}
}
