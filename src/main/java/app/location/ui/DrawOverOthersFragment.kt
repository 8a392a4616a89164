/*
 * Shows the overlay permission step. canDrawOverlays is re-read on every resume and watched by a
 * PermissionObserver built with 2 and this fragment. The redirect button uses
 * OverlayPermissionClickListener, and the positive button uses ResetClickListener.
 */
package app.location.ui

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import callbacks.PermissionObserver
import information.InformationFragmentListener
import information.base.BaseInformationFragment
import friedrich.georg.airbattery.databinding.FragmentRequestDrawOverOthersBinding

class DrawOverOthersFragment: BaseInformationFragment() {

	private var binding: FragmentRequestDrawOverOthersBinding? = null
	/**
	 * Starts false until the first onResume writes the real value.
	 */
	val canDrawOverlays = MutableLiveData(false)
	
	lateinit var listener: InformationFragmentListener

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = FragmentRequestDrawOverOthersBinding.inflate(inflater, container, false)
		return binding!!.root
	}

	override fun onDestroyView() {
		// The binding is released before the superclass call, leaving no reference to the
		// destroyed view.
		binding = null
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		val ctx = requireContext()
		// Re-read on each resume, so a change made elsewhere shows up when the user returns. Below
		// Android 10 (Q) it is reported as granted without asking the system.
		canDrawOverlays.value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Settings.canDrawOverlays(ctx)
		} else {
			true
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		binding!!.buttonPositive.setOnClickListener(ResetClickListener(this))
		canDrawOverlays.observe(viewLifecycleOwner,
			PermissionObserver(2, this)
		)
		binding!!.buttonRedirect.setOnClickListener(OverlayPermissionClickListener(this))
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
