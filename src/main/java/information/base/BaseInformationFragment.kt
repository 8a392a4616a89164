package information.base

import androidx.fragment.app.Fragment

/**
 * One step of the information screens. The host activity implements InformationFragmentListener
 * and is told through it when the step's buttons are used or the step is done.
 */
abstract class BaseInformationFragment : Fragment()
