/*
 * Shows the battery optimization step. onResume reports completion to the host listener as soon as
 * the app is exempt from battery optimizations. The redirect button opens the settings through
 * BatteryOptimizationClickListener, which also reads this fragment's listener.
 */
package app.location.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import friedrich.georg.airbattery.databinding.FragmentEnergyRestrictionBinding
import information.InformationFragmentListener
import information.base.BaseInformationFragment

class EnergyRestrictionFragment: BaseInformationFragment() {
	
	private var binding: FragmentEnergyRestrictionBinding? = null

	/**
	 * Set in onAttach; BatteryOptimizationClickListener calls it too, so it must be attached
	 * before any click.
	 */
	lateinit var listener: InformationFragmentListener

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = FragmentEnergyRestrictionBinding.inflate(inflater, container, false)

		return binding!!.root
	}

	override fun onDestroyView() {
		binding = null
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		val ctx = requireContext()
		val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
		// Checked on every resume, so returning from the settings screen with the exemption
		// granted finishes the step.
		if (pm.isIgnoringBatteryOptimizations(ctx.packageName)) {
			listener.onFragmentCompleted(this)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		binding!!.buttonRedirect.setOnClickListener(BatteryOptimizationClickListener(this))
		binding!!.buttonPositive.setOnClickListener(ActionClickListener(this))
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		try {
			listener = context as InformationFragmentListener
		} catch (e: ClassCastException) {
			throw ClassCastException("${(context as Activity).localClassName} must implement InformationFragmentListener")
		}
	}
}
