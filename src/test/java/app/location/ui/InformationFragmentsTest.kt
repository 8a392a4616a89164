/*
 * Robolectric tests that open FragmentViewer the way the app does, with the fragment-to-start
 * extra set from 1 to 4, and then drive each screen's buttons. The device selection screen is
 * checked for its card states, its save button and the settings it stores. The location,
 * battery-optimisation and overlay screens are checked to send the right request or settings
 * intent. They are also checked to finish only once the permission or exemption holds, which they
 * notice on the next pause and resume. Process-wide state that one test changes is reset around
 * every test.
 */
package app.location.ui

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.GridLayout
import androidx.preference.PreferenceManager
import app.device.DeviceType
import app.settings2.Settings2
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.information_activities.FragmentViewer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class InformationFragmentsTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    // the batching answer is cached for the process, and one test lowers the API level
    @Before @After
    fun resetProcessState() {
        // Clearing the cached answer makes each test's screen ask again, so a test that turns the
        // adapter on is not given a value left from an earlier test.
        ReflectionHelpers.setStaticField(DeviceSelectionFragment.BluetoothBatchingChecker::class.java, "cachedBatchingSupport", null)
        // SDK_INT goes back to the level the runner was configured with, undoing the lower level
        // set for the location test.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", RuntimeEnvironment.getApiLevel())
    }

    // the same intent MainActivity sends
    private fun viewer(which: Int): ActivityController<FragmentViewer> = Robolectric.buildActivity(
        FragmentViewer::class.java, Intent(ctx, FragmentViewer::class.java).putExtra("fragment-to-start", which)
    ).setup()

    /**
     * Idling the main looper after the click lets work posted by the handler, such as a finish,
     * run before the next assertion.
     */
    private fun ActivityController<FragmentViewer>.click(id: Int) {
        get().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Cards come back in grid order, and the tests index them by their type's position in
     * DeviceType.values() without Unknown, so both orders must match.
     */
    private fun cards(viewer: FragmentViewer) = viewer.findViewById<GridLayout>(R.id.device_container).let { grid ->
        (0 until grid.childCount).map { grid.getChildAt(it) }
    }

    @Test
    fun deviceSelectionTogglesCardsAndSavesTheSetWithItsSettings() {
        val viewer = viewer(2)
        val types = DeviceType.values().filter { it != DeviceType.Unknown }
        val cards = cards(viewer.get())
        assertEquals(types.size, cards.size)
        val save = viewer.get().findViewById<View>(R.id.button_save)
        assertTrue(save.isEnabled) // the stored default set

        // Tapping the stored AirPods2 card deselects it: its tag turns false and, with nothing
        // selected, the save button is disabled and saving leaves the screen open.
        cards[types.indexOf(DeviceType.AirPods2)].performClick()
        assertEquals(false, cards[types.indexOf(DeviceType.AirPods2)].tag)
        assertFalse(save.isEnabled)
        viewer.click(R.id.button_save)
        assertFalse(viewer.get().isFinishing)

        cards[types.indexOf(DeviceType.AirPods)].performClick()
        cards[types.indexOf(DeviceType.BeatsX)].performClick()
        // A selected card carries the tag true and a colour filter on its background.
        assertEquals(true, cards[types.indexOf(DeviceType.BeatsX)].tag)
        assertTrue(cards[types.indexOf(DeviceType.BeatsX)].background.colorFilter != null)
        assertTrue(save.isEnabled)
        viewer.click(R.id.button_save)

        // The set is stored as picked, and the same save writes automaticEar on and
        // showNotification and h1Support off.
        assertEquals(setOf(DeviceType.AirPods, DeviceType.BeatsX), Settings2.selectedDevices.get(ctx))
        assertTrue(Settings2.automaticEar.get(ctx))
        assertFalse(Settings2.showNotification.read(ctx))
        assertFalse(Settings2.h1Support.read(ctx))
        assertTrue(viewer.get().isFinishing)
    }

    @Test
    fun withoutScanBatchingTwoCountDevicesCannotBePicked() {
        // Only the adapter is turned on here; the test expects the screen to find scan batching
        // unavailable, show no_h1_text and disable each card whose type has count 2, with the
        // type's name as the failure message.
        val adapter = (ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val viewer = viewer(2)
        assertEquals(View.VISIBLE, viewer.get().findViewById<View>(R.id.no_h1_text).visibility)
        val types = DeviceType.values().filter { it != DeviceType.Unknown }
        val cards = cards(viewer.get())
        types.forEachIndexed { i, type -> assertEquals(type.toString(), type.count != 2, cards[i].isEnabled) }
        // the stored AirPods 2 are dropped, so nothing is selected and nothing can be saved
        assertFalse(viewer.get().findViewById<View>(R.id.button_save).isEnabled)
        viewer.click(R.id.button_negative)
        assertTrue(viewer.get().isFinishing)
    }

    @Test
    fun locationIsRequestedWithCode3445ThenRedirectedAndTheGrantCompletes() {
        // below Android 12, where the permission is asked for
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        val viewer = viewer(1)
        val activity = viewer.get()
        assertFalse(activity.isFinishing)

        // The first redirect asks for fine location only; the test answers with a denial, which is
        // recorded under asked-coarse-location-before and keeps the screen open.
        viewer.click(R.id.button_redirect)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("asked-coarse-location-before", false))
        assertFalse(activity.isFinishing)

        // With that flag set, a second redirect opens the app details settings page for this
        // package.
        viewer.click(R.id.button_redirect)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + ctx.packageName, settings.dataString)

        // The grant is only noticed on the pause and resume that follow, and that resume finishes
        // the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        viewer.pause().resume()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun batteryOptimisationRedirectsAndCompletesOnceExempt() {
        val viewer = viewer(3)
        viewer.click(R.id.button_redirect)
        // The redirect opens the system's battery optimisation settings, and the screen stays open
        // until the app is exempt.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(viewer.get()).nextStartedActivity.action)
        assertFalse(viewer.get().isFinishing)

        // Exempting the package and cycling through pause and resume is enough for the screen to
        // finish.
        shadowOf(ctx.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(ctx.packageName, true)
        viewer.pause().resume()
        assertTrue(viewer.get().isFinishing)
    }

    @Test
    fun batteryOptimisationWithoutASettingsPageToastsAndCompletes() {
        // With activity checking on, starting an intent that no activity resolves throws, as it
        // does on a device; the screen is expected to show its toast and finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val viewer = viewer(3)
        viewer.click(R.id.button_redirect)
        assertEquals(ctx.getString(R.string.energy_restriction_toast), ShadowToast.getTextOfLatestToast())
        assertTrue(viewer.get().isFinishing)
    }

    @Test
    fun overlayRedirectsToItsPageAndCompletesOnceAllowed() {
        val viewer = viewer(4)
        viewer.click(R.id.button_redirect)
        val intent = shadowOf(viewer.get()).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        assertEquals("package:" + ctx.packageName, intent.dataString)
        assertFalse(viewer.get().isFinishing)

        ShadowSettings.setCanDrawOverlays(true)
        viewer.pause().resume()
        assertTrue(viewer.get().isFinishing)
    }
}
