package information

import information.base.BaseInformationFragment

/**
 * Implemented by the activities that host the information fragments.
 */
interface InformationFragmentListener {
    fun onPrimaryAction(fragment: BaseInformationFragment)

    fun onSecondaryAction(fragment: BaseInformationFragment)

    /**
     * The step needs nothing more, e.g. the permission it asks for is granted.
     */
    fun onFragmentCompleted(fragment: BaseInformationFragment)
}
