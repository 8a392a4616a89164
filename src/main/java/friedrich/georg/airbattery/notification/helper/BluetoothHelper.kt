/*
 * Runs timed BLE scans for the host service. initialize checks Bluetooth LE support and coarse
 * location, reports failures through ScanListener.onScanError, and subscribes to the owner's
 * lifecycle so that ON_DESTROY stops the scan. startScan begins a scan with two manufacturer-data
 * filters and re-arms two handler timers: StopScanRunnable after TimeHelper.SCAN_MILLIS and
 * RestartScanRunnable after 29 minutes. stopScan cancels both timers and stops the scan. The
 * scanner is fetched lazily from the adapter, and only once the adapter is enabled.
 */
package friedrich.georg.airbattery.notification.helper

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import friedrich.georg.airbattery.notification.BluetoothForegroundService
import app.location.ui.RequestLocationFragment
import observer.H1SupportObserver
import scan.RestartScanRunnable
import scan.StopScanRunnable
import timing.TimeHelper
import app.settings2.Settings2

class BluetoothHelper(
    val service: Service,
    val listener: ScanListener,
    val lifecycle: LifecycleOwner
) : LifecycleObserver {

    /**
     * adapter stays null on devices without Bluetooth; scanner stays null until a start or stop
     * call finds the adapter enabled, and each scanner call is skipped while it is null.
     */
    private var adapter: BluetoothAdapter? = null
    private var scanner: BluetoothLeScanner? = null
    /**
     * A no-argument Handler binds to the looper of the thread constructing this helper, so that
     * thread must have one.
     */
    private val scanHandler = Handler()
    private val stopScanRunnable = StopScanRunnable(this)
    private val restartHandler = Handler()
    private val restartScanRunnable = RestartScanRunnable(this)

    fun initialize() {
        adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null || !service.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            listener.onScanError()
            // A foreground service keeps running after the error while any other service stops
            // itself; execution continues either way, so the registrations below still happen.
            if (service !is BluetoothForegroundService) service.stopSelf()
        }
        if (!RequestLocationFragment.PermissionUtil.isCoarseLocationGranted(service)) {
            listener.onScanError()
            if (service !is BluetoothForegroundService) service.stopSelf()
        }
        lifecycle.lifecycle.addObserver(this)
        // The h1Support setting is also read by buildScanSettings, so a change only takes effect
        // on the next startScan.
        Settings2.h1Support.build(service).observe(lifecycle, H1SupportObserver(this))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        stopScan(this)
    }

    private fun buildScanSettings(): ScanSettings = ScanSettings.Builder().apply {
        setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        // A report delay above zero makes the scanner deliver results in batches through
        // onBatchScanResults rather than one at a time.
        if (Settings2.h1Support.get(service)) setReportDelay(1L) // h1 support
        setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
        setMatchMode(ScanSettings.MATCH_MODE_STICKY)
    }.build()

    interface ScanListener {
        val scanCallback: ScanCallback
        fun onScanError()
        fun onScanTimeout()
    }

    companion object {
        fun startScan(helper: BluetoothHelper) {
            val adapter = helper.adapter
            val listener = helper.listener
            try {
                // bluetoothLeScanner is null while the adapter is off, so it is fetched here on
                // each call until one is obtained; until then only the timers are armed.
                if (helper.scanner == null && adapter != null && adapter.isEnabled)
                    helper.scanner = adapter.bluetoothLeScanner

                with(helper.scanHandler) {
                    // Removing before posting keeps a single pending stop per helper, so each call
                    // moves the deadline later rather than adding another.
                    removeCallbacks(helper.stopScanRunnable)
                    postDelayed(helper.stopScanRunnable, TimeHelper.SCAN_MILLIS)
                }
                // restarted after 29 minutes
                with(helper.restartHandler) {
                    removeCallbacks(helper.restartScanRunnable)
                    // 1740000 ms is 29 × 60000 ms.
                    postDelayed(helper.restartScanRunnable, 1740000L)
                }
                //start the scan
                helper.scanner?.startScan(buildScanFilters(), helper.buildScanSettings(), listener.scanCallback)
            } catch (e: IllegalStateException) {
                // Scanner calls may throw IllegalStateException when the adapter turns off or
                // SecurityException without permission; both are reported through onScanError, not
                // rethrown.
                e.printStackTrace()
                listener.onScanError()
            } catch (e: SecurityException) {
                listener.onScanError()
            }
        }

        fun stopScan(helper: BluetoothHelper) {
            val adapter = helper.adapter
            val listener = helper.listener
            try {
                if (helper.scanner == null && adapter != null && adapter.isEnabled)
                    helper.scanner = adapter.bluetoothLeScanner

                // Both timers are cancelled even when no scanner was obtained.
                helper.restartHandler.removeCallbacks(helper.restartScanRunnable)
                helper.scanHandler.removeCallbacks(helper.stopScanRunnable)
                helper.scanner?.stopScan(listener.scanCallback)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                listener.onScanError()
            } catch (e: SecurityException) {
                listener.onScanError()
            }
        }

        fun buildScanFilters(): List<ScanFilter> {
            // Data and mask are the same array, so only the first byte, set to 0x07, is compared,
            // since zero mask bits are ignored.
            val beaconFilterNew = List(27) { 0x00.toByte() }.toByteArray().apply {
                this[0] = 0x07
            }
            val beaconFilterAirPodsX = List(17) { 0x00.toByte() }.toByteArray().apply {
                this[0] = 0x07
            }

            return listOf(
                ScanFilter.Builder().setManufacturerData(76, beaconFilterNew, beaconFilterNew).build(),
                ScanFilter.Builder().setManufacturerData(76, beaconFilterAirPodsX, beaconFilterAirPodsX).build()
            )
        }
    }


}
