/*
 * Shows a warning screen only for manufacturers listed in the excluded_devices_h1_chip string
 * array. On each resume, any other device is reported completed to the host listener right away,
 * so the screen is passed over. The list is read from resources once per fragment instance. The
 * positive button uses ConfirmClickListener.
 */
package app.location.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import friedrich.georg.airbattery.R

import friedrich.georg.airbattery.databinding.FragmentHuaweiSplashBinding
import information.InformationFragmentListener
import information.base.BaseInformationFragment

import java.util.Locale

class HuaweiSplashFragment: BaseInformationFragment() {

	private var binding: FragmentHuaweiSplashBinding? = null

	lateinit var listener: InformationFragmentListener

	/**
	 * Lazily loaded set of manufacturers listed as excluded for H1 chip devices.
	 */
	private var blacklist: Set<String>? = null

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = FragmentHuaweiSplashBinding.inflate(inflater, container, false)

		return binding!!.root
	}

	override fun onDestroyView() {
		binding = null
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		val ctx = requireContext()
		// Runs on every resume, so completion can be reported again if the fragment resumes more
		// than once.
		if (!isManufacturerExcluded(ctx)) {
			listener.onFragmentCompleted(this)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		binding!!.buttonPositive.setOnClickListener(ConfirmClickListener(this))
	}

	fun isManufacturerExcluded(ctx: Context): Boolean {
		// Loaded on the first call; toSet also drops duplicate entries.
		if (blacklist == null) {
			blacklist = ctx.resources.getStringArray(R.array.excluded_devices_h1_chip).toSet()
		}
		// The manufacturer is lowercased with Locale.ROOT, so array entries only match when
		// written in lowercase; for example, "Foo" becomes "foo".
		return blacklist!!.contains(android.os.Build.MANUFACTURER.lowercase(Locale.ROOT))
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
