/*
 * Tests of the background battery scan cover the path from a start request to its notification and
 * its local broadcast. A test asks the app to start a service, then builds that service from the
 * recorded intent. Earbuds then feeds frames into the active LE scans. Scan results are handled on
 * other threads, so tests poll for broadcasts and rethrow any exception those threads hit. The
 * cases cover the job service and the foreground service, stop actions, the scan timeout and the
 * next job, frames that must be ignored, and a device without LE. Static flags are reset before
 * each test, and every built service is destroyed after it.
 */
package friedrich.georg.airbattery.notification

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.app.job.JobScheduler
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.billing.BillingInitializer
import app.device.DeviceSet
import app.device.DeviceType
import app.settings2.Settings2
import earbuds.Earbuds
import earbuds.Earbuds.Part
import friedrich.georg.airbattery.MainActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class BackgroundScanTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Filled by the receiver registered in setup. The test reads it only after idling, since local
     * broadcasts reach receivers through the main looper.
     */
    private val received = ArrayList<DeviceSet>()
    private val earbuds = Earbuds(DeviceType.AirPods2)
    /**
     * Every service built by startRequested; teardown destroys those still listed.
     */
    private val services = ArrayList<ServiceController<*>>()
    /**
     * Throwables from any thread, collected so the test thread can rethrow them.
     */
    private val failures = ArrayList<Throwable>()
    /**
     * Saved before setup replaces it, so teardown can put it back.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun bluetoothOnAndPermissionsGranted() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        // A static flag that would otherwise carry one test's stop into the next.
        BluetoothJobService.stopRequested = false
        // no screen open: a screen another test left resumed counts for the whole process
        MainActivity.activeCount = 0
        // the application binds ManagerService at its start; Robolectric lists that bind among the starts
        shadowOf(app).clearStartedServices()
        // as the app's start does, and as on Android: a default handler that the controller wraps
        BillingInitializer.initialize(app)
        // Set after billing setup, so every uncaught throwable lands in failures instead of ending
        // a scan thread silently.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failures.add(e) }
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // The !! fails on the main looper if a broadcast arrives without its device set.
                received.add(intent.getParcelableExtra("BeaconMessage", DeviceSet::class.java)!!)
            }
        }, IntentFilter("jane.doe.airbatterycurrentBluetoothState"))
    }

    @After
    fun destroyServices() {
        // Destroying stops scans and callbacks that would otherwise keep feeding a later test.
        services.forEach { it.destroy() }
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler)
    }

    /** Starts the service that the app's call asked for, as the system would. */
    private fun <T : Service> startRequested(type: Class<T>, start: () -> Unit): ServiceController<T> {
        // The start request must come first, because nextStartedService consumes the recorded
        // intent and fails the test if the class differs.
        start()
        val intent = shadowOf(app).nextStartedService
        assertEquals(type.name, intent.component!!.className)
        // The start command uses flags 0 and start id 1; the idle lets the service's posted setup
        // run before any frame is sent.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).also { services.add(it); idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Scan results are handled on their own threads. */
    private fun awaitBroadcasts(count: Int): DeviceSet {
        // Up to 500 rounds of 10 ms, about 5 seconds, before the wait gives up.
        for (i in 0 until 500) {
            idle()
            failures.firstOrNull()?.let { throw it }
            // The count is 1-based: a count of 2 returns received[1], the second broadcast.
            if (received.size >= count) return received[count - 1]
            Thread.sleep(10)
        }
        throw AssertionError("${received.size} broadcasts, expected $count")
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun text(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    private fun levels(set: DeviceSet) = listOf(set.left, set.right, set.case).map { it.battery to it.charging }

    @Test
    fun beaconReachesNotificationAndBroadcastUntilTheStopActionStopsAll() {
        Settings2.automaticEar.write(app, false)
        // With automatic ear off, startJobs asks for the job service.
        val service = startRequested(BluetoothJobService::class.java) { ManageJobsBroadcastReceiver.startJobs(app) }

        earbuds.advertise(Part(7), Part(5, charging = true), Part(10))
        // Raw steps map to shown percentages: step 7 gives 75, 5 gives 55 and 10 gives 100.
        assertEquals(listOf(75 to false, 55 to true, 100 to false), levels(awaitBroadcasts(1)))
        assertEquals("Left 75 %   Right 55 % (charging)   Case 100 %", text(notifications().single()))

        earbuds.advertise(Part(6), Part(15), Part(9, charging = true))
        // a bud without a reading keeps its last one
        assertEquals(listOf(65 to false, 55 to true, 95 to true), levels(awaitBroadcasts(2)))
        val notification = notifications().single()
        assertEquals("Left 65 %   Right 55 % (charging)   Case 95 % (charging)", text(notification))

        // The notification has exactly one action; sending its pending intent is the stop.
        notification.actions.single().actionIntent.send()
        idle()
        assertTrue(notifications().isEmpty())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(BluetoothJobService.stopRequested)
        // The returned controller is removed from the list, so teardown does not destroy it a
        // second time.
        services.remove(service.destroy())
        // Stopping also ends every LE scan this app had started.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).activeScans.isEmpty())
        // no job is scheduled again once a stop is requested
        ManageJobsBroadcastReceiver.scheduleJobs(app)
        assertTrue(app.getSystemService(JobScheduler::class.java).allPendingJobs.isEmpty())
    }

    @Test
    fun stopAllServicesStopsBothAndStartsTheSelectedOneAConnectedHeadsetStartsNone() {
        Settings2.automaticEar.write(app, false)
        // While a headset is connected and automatic ear is off, no service is started.
        ManageJobsBroadcastReceiver.updateServices(app, connected = true)
        assertNull(shadowOf(app).nextStartedService)
        ManageJobsBroadcastReceiver.stopAllServices(app)
        // Both services are stopped, the job service first, and then the one matching the setting
        // is started again.
        assertEquals(listOf(BluetoothJobService::class.java.name, BluetoothForegroundService::class.java.name),
            List(2) { shadowOf(app).nextStoppedService.component!!.className })
        assertEquals(BluetoothJobService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun scanTimeoutWithNoScreenOpenFinishesTheJobAndSchedulesTheNext() {
        Settings2.automaticEar.write(app, false)
        val service = startRequested(BluetoothJobService::class.java) { ManageJobsBroadcastReceiver.startJobs(app) }
        earbuds.advertise(Part(7), Part(5), Part(10))
        val set = awaitBroadcasts(1)
        // A result alone does not end the job; only the timeout does.
        assertFalse(shadowOf(service.get()).isStoppedBySelf)

        // Moving the main looper's clock forward by 10 s fires the scan timeout without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // the timeout republishes the last set
        assertEquals(set, awaitBroadcasts(2))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        // the service's own scheduler (Robolectric keeps one per context)
        val job = service.get().getSystemService(JobScheduler::class.java).getPendingJob(1)!!
        // The delay is the update frequency times 1000, so a frequency of 30 would give 30000 ms.
        assertEquals(Settings2.updateFrequency.get(app) * 1000L, job.minLatencyMillis)
        assertEquals(BluetoothJobService::class.java.name, job.service.className)
    }

    @Test
    fun framesOfAnotherTypeOrBadFramesChangeNothingShown() {
        Settings2.automaticEar.write(app, false)
        val service = startRequested(BluetoothJobService::class.java) { ManageJobsBroadcastReceiver.startJobs(app) }
        earbuds.advertise(Part(7), Part(5), Part(10))
        val set = awaitBroadcasts(1)
        val shown = text(notifications().single())

        // Next come a frame from another device type at the same address and a frame altered at
        // byte 4.
        Earbuds(DeviceType.AirPodsPro, earbuds.address).advertise(Part(1), Part(1), Part(1))
        earbuds.advertise(earbuds.frame(Part(1), Part(1), Part(1)).also { it[4] = 0x21 })
        // The second broadcast still carries the first set unchanged.
        assertEquals(set, awaitBroadcasts(2))
        // The pause gives any late result time to arrive, and the count must still be 2.
        Thread.sleep(200)
        idle()
        assertEquals(2, received.size)
        assertEquals(shown, text(notifications().single()))
    }

    @Test
    fun withoutBluetoothLeTheScanErrorIsShownAndTheJobStops() {
        // Without LE support the scan cannot start at all.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        Settings2.automaticEar.write(app, false)
        val service = startRequested(BluetoothJobService::class.java) { ManageJobsBroadcastReceiver.startJobs(app) }
        assertEquals(app.getString(friedrich.georg.airbattery.R.string.notification_error), text(notifications().single()))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun foregroundServiceShowsLevelsWhileConnectedAndCloseAppStopsIt() {
        Settings2.automaticEar.write(app, true)
        // With automatic ear on and a headset connected, restartServices asks for the foreground
        // service.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED)
        val service = startRequested(BluetoothForegroundService::class.java) { ManageJobsBroadcastReceiver.restartServices(app) }
        // Before any frame arrives, the foreground notification shows the searching text.
        assertEquals(app.getString(friedrich.georg.airbattery.R.string.notification_searching),
            text(shadowOf(service.get()).lastForegroundNotification))

        earbuds.advertise(Part(7), Part(5, charging = true), Part(10))
        awaitBroadcasts(1)
        assertEquals("Left 75 %   Right 55 % (charging)   Case 100 %", text(notifications().single()))
        assertFalse(shadowOf(service.get()).isStoppedBySelf)

        // The local close-app broadcast stops the service and removes its notification.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("jane.doe.airbatterycloseAppBroadcast"))
        idle()
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(notifications().isEmpty())
        services.remove(service.destroy())
        // The running flag is cleared once the service is destroyed.
        assertFalse(BluetoothForegroundService.isRunning)
    }

    @Test
    fun foregroundServiceStopsWhenNoHeadsetIsConnectedAndNoScreenIsOpen() {
        // No headset connection is set here, so after its first result the service has no reason
        // to stay.
        Settings2.automaticEar.write(app, true)
        val service = startRequested(BluetoothForegroundService::class.java) { ManageJobsBroadcastReceiver.restartServices(app) }
        earbuds.advertise(Part(7), Part(5), Part(10))
        awaitBroadcasts(1)
        // the callback that stops it runs on the scan thread after the broadcast is sent
        for (i in 0 until 500) if (!shadowOf(service.get()).isStoppedBySelf) Thread.sleep(10)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        services.remove(service.destroy())
        // Once stopped, nothing is started again in its place.
        assertNull(shadowOf(app).nextStartedService)
    }
}
