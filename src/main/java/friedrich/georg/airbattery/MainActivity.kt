/*
 * Shows the battery charge of the left, right and case units from beacon sets broadcast inside the
 * app, and walks the user through the prerequisites for scanning. Beacon sets arrive through a
 * local broadcast receiver that is registered in onResume and removed in onPause. Each set goes to
 * updateBatteryUi, which compares it with the previous set in lastBeacon so that only changed
 * slots are redrawn. onStart runs the first-start redirect, the billing inventory query, the
 * requirement chain in checkRequirements and an optional auto-hide timer. checkRequirements stops
 * at the first missing requirement, launches its prompt, and starts the background jobs only once
 * every check passes.
 */
package friedrich.georg.airbattery

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.billing.BillingManager.ProductType
import app.billing.InventoryQuery
import bluetooth.EnableBluetoothCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import friedrich.georg.airbattery.databinding.ActivityMainBinding
import app.device.Device
import app.device.DeviceSet
import app.device.DeviceType
import app.device.HEX_DIGITS
import app.device.applyIcon
import app.device.localeManager
import app.location.ui.CancelDialogClickListener
import app.location.ui.LocationSettingsClickListener
import app.location.ui.RequestLocationFragment
import friedrich.georg.airbattery.information_activities.FragmentViewer
import friedrich.georg.airbattery.information_activities.first_start_tutorial.FirstStartActivity
import friedrich.georg.airbattery.notification.BluetoothJobService
import friedrich.georg.airbattery.notification.ManageJobsBroadcastReceiver
import friedrich.georg.airbattery.settings.SettingsActivity
import friedrich.georg.airbattery.util.LocaleHelper
import java.util.Date
import mainactions.AlignRelativeAction
import mainactions.PermissionResultCallback
import mainactions.ProProgressAction
import mainactions.ProRecentsAction
import mainactions.ProgressLayoutListener
import mainactions.StopTimerRunnable
import permissions.RequestPermissionsCallback
import app.settings2.Settings2
import timber.log.Timber
import timing.TimeHelper

class MainActivity : AppCompatActivity() {
    /**
     * Set in onCreate. Every other method, including the static updateBatteryUi, reaches views
     * through it, so none of them may run before onCreate.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * Launchers are created during construction because registerForActivityResult must be called
     * before the activity is started. Results go to the callback objects, which each hold this
     * activity.
     */
    private val bluetoothPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            RequestPermissionsCallback(this)
        )
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
            PermissionResultCallback(this)
        )
    private val enableBluetoothLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        EnableBluetoothCallback(this)
    )

    /**
     * Receives each beacon broadcast while the activity is resumed. The DeviceSet is read from the
     * BeaconMessage extra with the typed getParcelable on Android 13 and later, and with the
     * deprecated untyped form before that. A missing intent, missing extras or a missing value
     * leaves the screen unchanged.
     */
    private val beaconReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val data =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent?.extras?.getParcelable(
                        "BeaconMessage",
                        DeviceSet::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent?.extras?.getParcelable<DeviceSet>("BeaconMessage")
                }

            if (data != null) updateBatteryUi(this@MainActivity, data)
        }
    }

    init {
        // Shows the raw beacon bytes as hex; this receiver is never registered
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val extras = intent?.extras
                if (extras != null) {
                    val intArray = extras.getIntArray("BeaconMessage")
                    binding.debugText.text = if (intArray != null) {
                        val buffer = StringBuffer()
                        for (value in intArray) {
                            buffer.append(HEX_DIGITS[(value and 0xf0) ushr 4])
                            buffer.append(HEX_DIGITS[value and 0xf])
                        }
                        buffer.toString()
                    } else {
                        null
                    }
                }
            }
        }
    }

    /**
     * Finishes the activity when the close broadcast registered in onResume arrives, so the screen
     * can be shut by a broadcast while it is in the foreground.
     */
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            this@MainActivity.finish()
        }
    }
    /**
     * Previous beacon set. updateBatteryUi compares each slot against it to skip rewriting text
     * and icons that did not change, and triggerDeviceSelect checks its age.
     */
    private var lastBeacon: DeviceSet? = null
    /**
     * Created together with the activity on the main thread, so stopTimerTask runs on the UI
     * thread.
     */
    private val handler = Handler()
    private val stopTimerTask = StopTimerRunnable(this)

    /**
     * Applies the locale configuration from LocaleHelper before the base context is attached,
     * because applyOverrideConfiguration must run before resources are first used. If it throws
     * IllegalStateException, the error is logged and the activity continues with the unmodified
     * configuration.
     */
    override fun attachBaseContext(newContext: Context?) {
        if (newContext != null) {
            try {
                applyOverrideConfiguration(LocaleHelper.configuration(newContext))
            } catch (e: IllegalStateException) {
                Timber.e(e, "in %s", localClassName)
            }
        }
        super.attachBaseContext(newContext)
    }

    /**
     * Takes a View only so it matches the click-handler signature; the argument is ignored.
     */
    fun closeWindow(@Suppress("UNUSED_PARAMETER") v: View) {

        finish()
    }

    companion object {
        /**
         * Number of MainActivity instances in the resumed state, shared through the companion. It
         * is raised in onResume and lowered in onPause, so it is zero whenever no instance is in
         * the foreground.
         */
        var activeCount = 0

        /**
         * Redraws the three battery slots from one beacon set. It lives in the companion, takes
         * the activity explicitly and runs its body with the activity as receiver. A set counts as
         * stale when isRecentlyUpdated fails against the timeout from TimeHelper. A stale set
         * leaves the slot contents alone and switches the screen to the information text.
         */
        private fun updateBatteryUi(
            mainActivity: MainActivity,
            newBeacon: DeviceSet
        ) = with(mainActivity) {
            val oldBeacon = lastBeacon

            val currentEpochTime = Date().time

            val updatedTooLongAgo = !newBeacon.isRecentlyUpdated(
                currentEpochTime,
                TimeHelper.getTimeout(application)
            )
            val type = newBeacon.type
            // Set device images
            val imageTriple = type.getImageResources()
            val leftImageSet = if (imageTriple.left != null) {
                binding.imageLeft.setImageResource(imageTriple.left!!)
                true
            } else false
            val caseImageSet = if (imageTriple.case != null) {
                binding.imageCenter.setImageResource(imageTriple.case!!)
                true
            } else false
            val rightImageSet = if (imageTriple.right != null) {
                binding.imageRight.setImageResource(imageTriple.right!!)
                true
            } else false


            val caseBattery = type.hasCase
            val newLeftDevice: Device = newBeacon.left
            var newLeftVisible = leftImageSet
            var newCaseVisible = caseImageSet
            var newRightVisible = rightImageSet
            // For types with a case battery, only the case slot is used and left and right are
            // forced hidden. The case text and icon are rewritten only when the set is fresh, the
            // case has an image, and either there is no previous set, the left device differs from
            // the previous left device, or the case layout is not currently visible.
            if (caseBattery) {
                // The left device's charge is shown in the case slot
                if (!updatedTooLongAgo && caseImageSet && (oldBeacon == null || oldBeacon.left != newLeftDevice
                            || binding.layoutCase.visibility != View.VISIBLE)
                ) {
                    val batteryText = getString(
                        R.string.string_battery_charge,
                        newLeftDevice.battery
                    )
                    binding.batteryTextCase.text = batteryText
                    applyIcon(binding.batteryCase, newLeftDevice)
                }
                newRightVisible = false
                newLeftVisible = false
            } else if (!updatedTooLongAgo) {
                // Update devices
                val inEarSettings = type.hasInEar &&
                        Settings2.automaticEar.get(this)
                // A slot is shown only if it has an image and isWithin holds for the current time
                // and timeout, so one stale earbud can hide while the other stays. In-ear markers
                // need both a type with in-ear support and the automaticEar setting.
                if (newLeftVisible) {
                    newLeftVisible = newLeftDevice.isWithin(
                        currentEpochTime,
                        TimeHelper.getTimeout(application)
                    )
                }
                // Text, icon and in-ear marker are redrawn on the first set, when this device
                // differs from the last set, or when its layout was hidden. With equal data on a
                // visible layout nothing is touched. Example: if the left device is unchanged and
                // visible and the right device changed, only the right slot is rewritten.
                if (newLeftVisible && (oldBeacon == null || oldBeacon.left != newLeftDevice
                            || binding.layoutLeft.visibility != View.VISIBLE)
                ) {
                    val batteryText = getString(
                        R.string.string_battery_charge,
                        newLeftDevice.battery
                    )
                    binding.batteryTextLeft.text = batteryText
                    applyIcon(binding.batteryLeft, newLeftDevice)
                    // INVISIBLE rather than GONE keeps the marker's space, so the layout does not
                    // shift when the marker toggles.
                    binding.inEarLeft.visibility = if (inEarSettings && newLeftDevice.inEar) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }

                val newRightDevice: Device = newBeacon.right
                if (newRightVisible) {
                    newRightVisible = newRightDevice.isWithin(
                        currentEpochTime,
                        TimeHelper.getTimeout(application)
                    )
                }
                if (newRightVisible && (oldBeacon == null || oldBeacon.right != newRightDevice
                            || binding.layoutRight.visibility != View.VISIBLE)
                ) {
                    val batteryText = getString(
                        R.string.string_battery_charge,
                        newRightDevice.battery
                    )
                    binding.batteryTextRight.text = batteryText
                    applyIcon(binding.batteryRight, newRightDevice)
                    binding.inEarRight.visibility = if (inEarSettings && newRightDevice.inEar) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }

                val newCaseDevice: Device = newBeacon.case
                // The case follows the same image, timeout and change rules as the earbuds.
                if (newCaseVisible) newCaseVisible = newCaseDevice.isWithin(
                    currentEpochTime,
                    TimeHelper.getTimeout(application)
                )
                if (newCaseVisible && (oldBeacon == null || oldBeacon.case != newCaseDevice
                            || binding.layoutCase.visibility != View.VISIBLE)
                ) {
                    val batteryText = getString(
                        R.string.string_battery_charge,
                        newCaseDevice.battery
                    )
                    binding.batteryTextCase.text = batteryText
                    applyIcon(binding.batteryCase, newCaseDevice)
                }

                // In-ear markers are realigned only on the first set or when the device type
                // changes. The two calls pass opposite flags: AirPodsPro gets false for the left
                // marker and true for the right, and every other type gets the reverse.
                if (oldBeacon == null || oldBeacon.type != type) {

                    AlignRelativeAction.instance.alignView(
                        binding.inEarLeft,
                        R.id.image_left,
                        type != DeviceType.AirPodsPro
                    )
                    AlignRelativeAction.instance.alignView(
                        binding.inEarRight,
                        R.id.image_right,
                        type == DeviceType.AirPodsPro
                    )
                }
            }

            // Final visibility of the three slots; hidden slots use GONE so they take no space.
            binding.layoutLeft.visibility =
                if (newLeftVisible) View.VISIBLE else View.GONE
            binding.layoutRight.visibility =
                if (newRightVisible) View.VISIBLE else View.GONE
            binding.layoutCase.visibility =
                if (newCaseVisible) View.VISIBLE else View.GONE

            // Stored before the stale branch, so the next set is compared with this one even if
            // this one was stale.
            lastBeacon = newBeacon
            // On a stale set the information text is shown and the outer slot layouts are made
            // visible, but their inner containers and the beats layout are hidden. The next fresh
            // set turns the containers back on. Because the layouts were left VISIBLE, the change
            // check can then skip unchanged slots and keep their old content.
            if (updatedTooLongAgo) {
                binding.informationTextContainer.visibility = View.VISIBLE

                val visibleLayouts =
                    arrayOf<ViewGroup>(binding.layoutLeft, binding.layoutRight, binding.layoutCase)
                for (layout in visibleLayouts) layout.visibility =
                    View.VISIBLE

                val invisibleLayouts = arrayOf(
                    binding.containerRight, binding.containerLeft, binding.containerCase
                )
                for (invisibleLayout in invisibleLayouts) {
                    invisibleLayout.visibility = View.GONE
                }

                binding.layoutBeats.visibility = View.GONE
            } else {
                // On a fresh set the information text is hidden and all three containers are
                // shown; which slots actually appear depends on the layout visibility set above.
                binding.informationTextContainer.visibility = View.GONE

                val visibleLayouts = arrayOf(
                    binding.containerRight, binding.containerLeft, binding.containerCase
                )
                for (visibleLayout in visibleLayouts) {
                    visibleLayout.visibility = View.VISIBLE
                }
            }
        }

    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag("Bluetooth State").i("App open")


        val viewBinding = ActivityMainBinding.inflate(layoutInflater)

        binding = viewBinding

        setContentView(viewBinding.root)

        FirebaseAnalytics.getInstance(this)
        // The screen starts with the information text shown and all slot containers hidden until
        // the first fresh beacon arrives.
        binding.informationTextContainer.visibility = View.VISIBLE
        binding.containerLeft.visibility = View.GONE
        binding.containerRight.visibility = View.GONE
        binding.containerCase.visibility = View.GONE
        binding.debugText.visibility = View.GONE

        MobileAds.initialize(this)
        // Two observers watch the same PRO purchase LiveData, and each applies its own action to
        // this activity whenever a purchase state is delivered. Both are tied to this activity's
        // lifecycle.
        localeManager
            .purchasedLiveData(ProductType.PRO)
            .observe(this, Observer(ProRecentsAction(this)))
        localeManager
            .purchasedLiveData(ProductType.PRO)
            .observe(this, Observer(ProProgressAction(this)))

        // Clears the service's stop flag each time the activity is created.
        BluetoothJobService.stopRequested = false

        binding.adView.loadAd(AdRequest.Builder().build())

        ManageJobsBroadcastReceiver.scheduleJobs(this)
    }

    /**
     * Reverses onResume. Both receivers are unregistered so updates stop reaching a paused screen
     * and a later onResume does not register them twice. As in onResume, the service refresh runs
     * before activeCount changes.
     */
    public override fun onPause() {
        BluetoothJobService.refresh(this)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(beaconReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
        activeCount -= 1
        binding.adView.pause()
        super.onPause()
    }

    public override fun onResume() {
        // Queries the billing inventory once the billing manager is ready, then registers the
        // beacon and close receivers for their two local broadcast actions.
        val billingManager = localeManager.billingManager
        billingManager.executeWhenReady(InventoryQuery(billingManager))
        val intentFilter = IntentFilter("jane.doe.airbatterycurrentBluetoothState")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(beaconReceiver, intentFilter)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                closeReceiver,
                IntentFilter("jane.doe.airbatterycloseAppBroadcast")
            )
        BluetoothJobService.refresh(this)

        activeCount += 1

        binding.adView.resume()
        super.onResume()
    }

    public override fun onStart() {
        super.onStart()
        // Until the first page has been shown, redirects to FirstStartActivity and returns, which
        // skips billing, the requirement checks and the timer.
        if (!Settings2.firstPageShown.get(this)) {
            val intent = Intent(this, FirstStartActivity::class.java)
            startActivity(intent)
            return
        }

        val billingManager = localeManager.billingManager
        billingManager.executeWhenReady(InventoryQuery(billingManager))


        checkRequirements(false)

        // Any pending auto-hide from an earlier start is cancelled before a new one is posted, so
        // only one timer is pending.
        handler.removeCallbacks(stopTimerTask)

        val autoHide = Settings2.autoHide.get(this)

        // Auto-hide runs only with the PRO purchase and when the setting is not -1; with -1 the
        // timer stays hidden. The setting is in seconds: 30 gives 30000 ms, which is used both as
        // the progress animation length and as the delay before stopTimerTask runs.
        if (localeManager.isPurchased(ProductType.PRO)
            && autoHide != -1
        ) {
            binding.timerContainer.visibility = View.VISIBLE

            val progressBar = binding.timeProgressBar
            // Animation is switched off while resetting to zero so the bar jumps back instead of
            // animating down. It is then switched on so later progress changes animate over
            // hideTimeInMillis.
            progressBar.setAnimateProgress(false)
            progressBar.setProgress(0f)
            progressBar.setAnimateProgress(true)
            val hideTimeInMillis = autoHide.toLong() * 1000
            progressBar.setProgressAnimationDuration(hideTimeInMillis)
            progressBar.viewTreeObserver.addOnGlobalLayoutListener(
                ProgressLayoutListener(progressBar)
            )
            handler.postDelayed(stopTimerTask, hideTimeInMillis)
        } else {
            binding.timerContainer.visibility = View.GONE
        }
    }

    fun openSettings(@Suppress("UNUSED_PARAMETER") v: View) {
        // Cancels auto-hide before opening settings. stopTimer ignores its argument, so a new View
        // is passed.
        stopTimer(View(this))
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }

    fun stopTimer(@Suppress("UNUSED_PARAMETER") v: View) {
        // Hides the countdown and cancels the pending stopTimerTask. With no timer pending, this
        // only hides the container.
        binding.timerContainer.visibility = View.GONE
        handler.removeCallbacks(stopTimerTask)
    }


    fun triggerDeviceSelect(@Suppress("UNUSED_PARAMETER") v: View) {
        // Opens FragmentViewer only when there is no beacon yet or the last one is older than the
        // timeout; with a fresh beacon the tap does nothing. Comparing with true sends the null
        // case into the opening branch.
        if (!(lastBeacon?.let {
                val timeout = TimeHelper.getTimeout(this)
                it.isRecentlyUpdated(Date().time, timeout)
            } == true)
        ) {

            val intent = Intent(this, FragmentViewer::class.java)

            intent.putExtra("fragment-to-start", 2)
            startActivity(intent)
        }
    }


    /**
     * Checks prerequisites in a fixed order: scan and connect permissions on Android 12 and later,
     * notification permission on Android 13 and later, Bluetooth enabled, overlay permission on
     * Android 10 and later, fine location, then location services below Android 12. The first
     * failing check starts its prompt and returns, so each call handles at most one missing
     * requirement. Passing true for forcedBluetooth skips the scan and connect permission check.
     */
    fun checkRequirements(
        @Suppress("SameParameterValue") forcedBluetooth: Boolean
    ) {

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Missing Bluetooth LE support only swaps the information text. The method does not return
        // here, so the later checks still run.
        if (bluetoothAdapter == null || !packageManager.hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE
            )
        ) {
            // Device does not support Bluetooth LE
            binding.informationTextInner.visibility = View.GONE
            binding.informationTextBle.visibility = View.VISIBLE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            &&
            !forcedBluetooth
        ) {
            if (ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                bluetoothPermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                )
                return
            }
        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(
                this@MainActivity,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // A SecurityException from launching the request shows a toast and is logged. The
            // method returns either way, leaving the later checks for the next call.
            try {
                notificationPermissionLauncher.launch(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            } catch (e: SecurityException) {
                Toast.makeText(this, R.string.requiring_bluetooth, Toast.LENGTH_LONG).show()
                Timber.e(e)
            }
            return
        }

        // A null adapter skips this check. The enable prompt is launched, and the method returns
        // whether or not the launch threw SecurityException.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled) {
                try {
                    // Bluetooth isn't enabled
                    val launchIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    enableBluetoothLauncher.launch(launchIntent)
                } catch (_: SecurityException) {
                }
                return
            }
        }

        // Overlay permission is missing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(this)) {
            // The remaining checks wait for a later call after this screen is opened.
            val intent = Intent(this, FragmentViewer::class.java)
            intent.putExtra("fragment-to-start", 4)
            startActivity(intent)
            return
        }

        if (!RequestLocationFragment.isFineLocationGranted(this)) {
            // No location access
            val intent = Intent(this, FragmentViewer::class.java)
            intent.putExtra("fragment-to-start", 1)
            startActivity(intent)
            return
        }


        // Location services are required only below Android 12 and only when the
        // ignoreLocationService setting is off. Either the GPS or the network provider being
        // enabled is enough.
        val locationServicesRequired =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    && !Settings2.ignoreLocationService.get(this)

        val locationManager = getSystemService("location") as LocationManager
        if (locationServicesRequired) {
            val enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) or
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            if (!enabled) {
                // The dialog buttons go to listener objects that hold this activity. The method
                // returns while the dialog is shown, so jobs are not started.
                val alertDialog = AlertDialog.Builder(this)

                alertDialog.run {
                    setTitle(R.string.gps_disabled_warning_title)
                    setMessage(R.string.gps_disabled_warning_message)
                    setPositiveButton(
                        R.string.gps_disabled_warning_positive,
                        LocationSettingsClickListener(this@MainActivity)
                    )
                    setNegativeButton(
                        R.string.gps_disabled_warning_negative,
                        CancelDialogClickListener(this@MainActivity)
                    )
                }
                alertDialog.show()

                return
            }
        }
        // Reached only when every check above has passed.
        ManageJobsBroadcastReceiver.startJobs(this)
    }

}
