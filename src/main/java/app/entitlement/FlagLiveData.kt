package app.entitlement

import androidx.lifecycle.MediatorLiveData

/**
 * Boolean MediatorLiveData that [DependentLiveData] waits on before publishing.
 */
class FlagLiveData<T> : MediatorLiveData<Boolean>()
