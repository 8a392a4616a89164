package app.entitlement

import android.content.Context
import androidx.lifecycle.MediatorLiveData
import app.settings2.Dependency

/**
 * Boolean MediatorLiveData that [DependentLiveData] waits on before publishing: whether the
 * dependency's setting holds the value it asks for (compared as Setting.get compares it).
 */
class FlagLiveData<T>(ctx: Context, dependency: Dependency<T>) : MediatorLiveData<Boolean>() {
	init {
		addSource(dependency.key.observe(ctx)) {
			val comparator = dependency.comparator
			value = if (comparator != null) comparator.compare(it, dependency.value) == 0 else it == dependency.value
		}
	}
}
