/*
 * Lets the user pick which device types to track from a grid of cards built in onViewCreated. The
 * selection lives in the selectedDevices LiveData. onCreate seeds it from Settings2 and drops
 * count-2 types when scan batching is unsupported; a saved instance state then replaces it in
 * onCreateView. Every card observes that LiveData and toggles it through its own click listener.
 * The save and negative buttons act on the same fragment. BluetoothBatchingChecker keeps its
 * batching answer in a singleton, so the answer is shared across all fragment instances.
 */
package app.location.ui

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.GridLayout

import androidx.lifecycle.MutableLiveData

import friedrich.georg.airbattery.R

import app.device.DeviceType
import app.di.ButtonStateObserver
import app.settings2.Settings2
import friedrich.georg.airbattery.databinding.DeviceCardBinding
import friedrich.georg.airbattery.databinding.FragmentDeviceSelectionBinding
import information.InformationFragmentListener
import information.base.BaseInformationFragment
import observers.DeviceCardObserver

class DeviceSelectionFragment: BaseInformationFragment() {

	lateinit var listener: InformationFragmentListener
	/**
	 * Single source of the current selection: card observers, ButtonStateObserver and
	 * onSaveInstanceState all read this value.
	 */
	val selectedDevices = MutableLiveData<HashSet<DeviceType>>()
	var binding: FragmentDeviceSelectionBinding? = null

    override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
    ): View {
		binding = FragmentDeviceSelectionBinding.inflate(inflater, container, false)

		// onCreate already ran and filled the value from settings. A saved set, when present,
		// replaces it so an unsaved selection survives recreation.
		savedInstanceState?.getSerializable("devices")?.let {
			selectedDevices.value = it as HashSet<DeviceType>
		}
        return binding!!.root
    }

	override fun onDestroyView() {
		super.onDestroyView()
		// After this, binding!! is valid only between onCreateView and onDestroyView.
		binding = null
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// Written under the same "devices" key that onCreateView reads back.
		outState.putSerializable("devices", selectedDevices.value)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// With Bluetooth off, the checker answers true, so this note stays hidden until batching
		// is known to be missing.
		if (!BluetoothBatchingChecker.isBatchingSupported(requireContext())) {
			binding!!.noH1Text.visibility = View.VISIBLE
		}

		// One card per device type in enum declaration order; Unknown never gets a card.
		for (type in DeviceType.values()) {
			if (type == DeviceType.Unknown) {
				continue
			}

			val params = GridLayout.LayoutParams().apply {
				// Width 0 with column weight 1 makes GridLayout split each row's width equally
				// between cards.
				width = 0
				height = resources.getDimension(R.dimen.device_selection_height).toInt()
				columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, 1F)
				val margin = resources.getDimension(R.dimen.device_selection_margin).toInt()
				setMargins(margin, margin, margin, margin)
			}

			val container = binding!!.deviceContainer
			// This local shadows the fragment's resources, hence the explicit this.resources for
			// the name lookup below.
			val resources = type.getImageResources()
			val name = this.resources.getText(when (type) {
				DeviceType.AirPods -> R.string.airpods
				DeviceType.AirPods2 -> R.string.airpods_2
				DeviceType.AirPodsPro -> R.string.airpods_pro
				DeviceType.PowerbeatsPro -> R.string.powerbeats_pro
				DeviceType.BeatsX -> R.string.beatsX
				DeviceType.Powerbeats3 -> R.string.powerbeats3
				DeviceType.BeatsSolo3 -> R.string.beatssolo3
				DeviceType.BeatsStudio3 -> R.string.beatstudio3
				DeviceType.Unknown -> R.string.unknown
			})

			val root = layoutInflater
				.inflate(R.layout.device_selection_fragment_card, container, false)

			val imageSlots = DeviceCardBinding.bind(root)
			val card = imageSlots.root

			// A null selection counts as not selected.
			val isSelected = selectedDevices.value?.contains(type) ?: false
			card.tag = isSelected
			// Each card adds its own observer on the shared LiveData, bound to the view lifecycle
			// so it goes away with the view.
			selectedDevices.observe(
				viewLifecycleOwner, DeviceCardObserver(imageSlots, type, this)
			)

			// Matches the filtering in onCreate: count-2 types can't be chosen when batching is
			// reported unsupported.
			if (type.count == 2 &&
				!BluetoothBatchingChecker.isBatchingSupported(requireContext())
			) {
				card.isEnabled = false
			}

			// Only the image slot matching the device's layout is kept
			val removedSlot: View = if (type.hasCase) imageSlots.doubleContainer else imageSlots.imageSingle
			(removedSlot.parent as ViewManager).removeView(removedSlot)

			// A cased type shows only its case image. Otherwise, both left and right images must
			// exist, or neither is set.
			if (type.hasCase) {
				resources.case?.let { imageSlots.imageSingle.setImageResource(it) }
			} else  {
				val leftImage = resources.left
				val rightImage = resources.right
				if (leftImage != null && rightImage != null) {
					imageSlots.imageLeft.setImageResource(leftImage)
					imageSlots.imageRight.setImageResource(rightImage)
				}
			}

			imageSlots.nameView.setText(name)

			card.setOnClickListener(DeviceToggleClickListener(this, type))
			binding!!.deviceContainer.addView(card, params)
		}

		binding!!.buttonSave.setOnClickListener(
			SaveDevicesClickListener(this)
		)

		selectedDevices.observe(viewLifecycleOwner, ButtonStateObserver(this))

		binding!!.buttonNegative.setOnClickListener(
			SecondaryActionClickListener(this)
		)
		// The negative button is hidden only when arguments explicitly pass canCancel = false;
		// missing arguments or a missing key keep it.
		if (arguments?.getBoolean("canCancel", true) == false) {
			binding!!.buttonNegative.apply {
				isEnabled = false
				visibility = View.GONE
			}
		}
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		try {
			// The host activity must implement the listener; otherwise the failed cast is rethrown
			// naming the activity class.
			listener = context as InformationFragmentListener
		} catch (e: ClassCastException) {
			throw ClassCastException("${(context as Activity).localClassName} must implement InformationFragmentListener")
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Copies the stored set into a fresh HashSet owned by the LiveData.
		var setDevices = Settings2.selectedDevices.get(requireContext()).let { setOfDevices ->
			HashSet(setOfDevices)
		}

		if (!BluetoothBatchingChecker.isBatchingSupported(requireContext())) {
			// For example, a stored set holding a count-2 type and a count-1 type keeps only the
			// count-1 type here.
			setDevices = setDevices.filter { it.count != 2 }.toHashSet()
		}

		selectedDevices.value = setDevices
	}

	/**
	 * Caches whether offloaded scan batching is supported; while Bluetooth is off
	 * the result stays unknown and is treated as supported.
	 */
	object BluetoothBatchingChecker {

		/**
		 * null means still unknown; it is filled only once Bluetooth was seen enabled, and then
		 * never changes.
		 */
		private var cachedBatchingSupport: Boolean? = null

		fun isBatchingSupported(ctx: Context): Boolean {
			if (cachedBatchingSupport == null) {
				val mBluetoothManager = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
				val mBluetoothAdapter = mBluetoothManager.adapter
				// While the adapter is disabled, nothing is cached, so a later call asks again.
				if (mBluetoothAdapter.isEnabled) {
					cachedBatchingSupport = mBluetoothAdapter.isOffloadedScanBatchingSupported
				}
			}
			// An unknown answer falls back to true, so a device is never treated as unsupported
			// before the check could run.
			return cachedBatchingSupport ?: true
		}
	}
}
