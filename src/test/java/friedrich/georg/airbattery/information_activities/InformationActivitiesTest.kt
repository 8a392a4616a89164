/*
 * Robolectric tests drive the information screens by building activities, clicking their buttons
 * and idling the main looper so that posted fragment transactions run before each check. The
 * FragmentViewer test checks that an integer extra picks the fragment shown. The
 * FirstStartActivity tests walk the steps from the optional splash through device selection and
 * the overlay step. They also check the moment the first-page flag in Settings2 turns true. The
 * ExplainLocation tests check each button's result code and the settings redirect, which closes
 * the screen once the permission is granted.
 */
package friedrich.georg.airbattery.information_activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import app.location.ui.DeviceSelectionFragment
import app.location.ui.DrawOverOthersFragment
import app.location.ui.EnergyRestrictionFragment
import app.location.ui.HuaweiSplashFragment
import app.location.ui.RequestLocationFragment
import app.settings2.Settings2
import friedrich.georg.airbattery.InformationActivities.ExplainLocation
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.information_activities.first_start_tutorial.FirstStartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class InformationActivitiesTest {
    /**
     * Application context, used to build the launch intents that carry extras.
     */
    private val ctx: Context = RuntimeEnvironment.getApplication()

    // the batching answer is cached for the process: each test starts from "not yet known"
    @org.junit.Before
    fun forgetBatchingSupport() = ReflectionHelpers.setStaticField(
        DeviceSelectionFragment.BluetoothBatchingChecker::class.java, "cachedBatchingSupport", null)

    /**
     * Work posted to the main looper runs only when the looper is idled, so every step that posts
     * a fragment change must call this before asserting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks, then idles, so the next step's fragment is in place when the caller reads it.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Null until the activity's first fragment transaction has run.
     */
    private fun FirstStartActivity.step() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun fragmentViewerShowsTheFragmentItsExtraNames() {
        // Extra values 1 to 4 each name one fragment; each loop pass builds a fresh viewer, so the
        // steps never share state.
        val expected = mapOf(
            1 to RequestLocationFragment::class.java, 2 to DeviceSelectionFragment::class.java,
            3 to EnergyRestrictionFragment::class.java, 4 to DrawOverOthersFragment::class.java
        )
        for ((which, type) in expected) {
            val viewer = Robolectric.buildActivity(
                FragmentViewer::class.java, Intent(ctx, FragmentViewer::class.java).putExtra("fragment-to-start", which)
            ).setup().get()
            // The !! fails the test if no fragment was added to the container.
            assertEquals(type, viewer.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass)
        }
    }

    @Test
    fun firstStartWalksTheStepsAndMarksTheFirstPageShown() {
        val first = Robolectric.buildActivity(FirstStartActivity::class.java).setup()
        val activity = first.get()
        // The splash finishes on its own only after the looper runs its posted work.
        idle()
        // no listed manufacturer: the splash completes by itself
        assertEquals(DeviceSelectionFragment::class.java, activity.step()!!.javaClass)
        val cancel = activity.findViewById<View>(R.id.button_negative)
        // The first real step offers no way back: cancel is both hidden and disabled.
        assertEquals(View.GONE, cancel.visibility)
        assertFalse(cancel.isEnabled)

        activity.click(R.id.button_save)
        assertEquals(DrawOverOthersFragment::class.java, activity.step()!!.javaClass)
        // Reaching the overlay step does not yet set the flag; only the end of the walk does.
        assertFalse(Settings2.firstPageShown.get(activity))

        // not now: on to location, granted from Android 12 on, which ends the walk
        activity.click(R.id.button_positive)
        assertTrue(Settings2.firstPageShown.get(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun listedManufacturerSeesTheSplashUntilConfirmed() {
        // A manufacturer on the app's list makes the splash wait for an explicit confirmation.
        ShadowBuild.setManufacturer("HUAWEI")
        val activity = Robolectric.buildActivity(FirstStartActivity::class.java).setup().get()
        idle()
        assertEquals(HuaweiSplashFragment::class.java, activity.step()!!.javaClass)
        activity.click(R.id.button_positive)
        assertEquals(DeviceSelectionFragment::class.java, activity.step()!!.javaClass)
    }

    @Test
    fun explainLocationButtonsSetTheirResultCodes() {
        val ask = Robolectric.buildActivity(ExplainLocation::class.java).setup().get()
        // Without the redirect extra, the screen offers a repeat of the request instead of the
        // settings link.
        assertEquals(View.VISIBLE, ask.findViewById<View>(R.id.button_repeat).visibility)
        assertEquals(View.GONE, ask.findViewById<View>(R.id.button_redirect).visibility)
        ask.click(R.id.button_repeat)
        // Repeat finishes with result code 1, which the caller reads as a request to ask again.
        assertEquals(1, shadowOf(ask).resultCode)
        assertTrue(ask.isFinishing)

        val cancel = Robolectric.buildActivity(ExplainLocation::class.java).setup().get()
        cancel.click(R.id.button_cancel)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).resultCode)
        assertTrue(cancel.isFinishing)
    }

    @Test
    fun explainLocationRedirectsAndClosesOnceGranted() {
        // With the redirect extra set, the screen swaps the repeat button for the settings link.
        val controller = Robolectric.buildActivity(
            ExplainLocation::class.java, Intent(ctx, ExplainLocation::class.java).putExtra("redirect-to-settings", true)
        ).setup()
        val activity = controller.get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_repeat).visibility)
        activity.click(R.id.button_redirect)
        // The shadow records started intents instead of launching them; this one opens the app's
        // own details page in system settings.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:" + ctx.packageName, intent.dataString)
        // The screen stays open while the user is away in settings.
        assertFalse(activity.isFinishing)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Cycling through restart and start mimics a return from settings, and the start path sees
        // the newly granted permission and closes with code 1.
        controller.pause().stop().restart().start()
        assertEquals(1, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
