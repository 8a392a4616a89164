/*
 * Robolectric tests of the settings screen, opened as SettingsActivity with SettingsFragment in
 * its content view. Rows are found through the list adapter's position for a preference key and
 * tapped on their item views, so every row must be laid out. The main looper is idled after each
 * tap. Log messages are gathered by a Timber tree planted for each test, which lets the tests
 * count purchase attempts by a fixed billing log line. The tests cover which entries appear, their
 * defaults, the paid entries while locked and while owned, the language list and the intents each
 * entry starts.
 */
package app.settings

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import app.billing.BillingManager.ProductType
import app.device.Language
import app.device.localeManager
import app.settings2.Settings2
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.information_activities.FragmentViewer
import friedrich.georg.airbattery.notification.BluetoothForegroundService
import friedrich.georg.airbattery.notification.BluetoothJobService
import friedrich.georg.airbattery.settings.NoticeActivity
import friedrich.georg.airbattery.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import timber.log.Timber

// A tall screen, so that every row of the list is laid out and can be tapped.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class SettingsScreenTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * Holds the messages logged through Timber during the current test, in order; only the message
     * text is kept.
     */
    private val logged = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            logged += message
        }
    }

    /**
     * The tree is planted before and uprooted after each test, so it sees only that test's logs
     * and is not left planted for later tests.
     */
    @Before
    fun plant() = Timber.plant(tree)

    @After
    fun uproot() = Timber.uproot(tree)

    /** Starts the screen as MainActivity.openSettings does. */
    private fun open(): Pair<SettingsActivity, SettingsFragment> {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, Intent(ctx, SettingsActivity::class.java)).setup().get()
        // The fragment is looked up in android.R.id.content, so the activity must place it there;
        // otherwise the cast fails.
        return activity to activity.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsFragment
    }

    /**
     * The position comes from the adapter's PreferencePositionCallback, and the tests treat a
     * negative result as an entry that is not shown.
     */
    private fun position(fragment: SettingsFragment, key: String) =
        (fragment.listView.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)

    /** Taps the row of the entry as a user would. */
    private fun tap(fragment: SettingsFragment, key: String) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which the
        // !! turns into a failure; the tall screen configured above keeps every row laid out.
        fragment.listView.findViewHolderForAdapterPosition(position(fragment, key))!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Counts the log lines equal to the billing setup message with response code 3; the purchase
     * test expects each tap on a locked or Get Pro entry to add exactly one.
     */
    private fun billingUnavailableCount() = logged.count { it == "Setup finished. Response code is: 3" }

    @Test
    fun everyEntryIsShownUnderItsKeyWithResourceDefaultsAndStoresWhereSettingsReadIt() {
        val (_, fragment) = open()
        val shown = with(Settings2) {
            listOf(summary, showNotification, updateFrequency, hideFromRecent, autoHide, h1Support, automaticEar,
                filterMultiple, automaticOpenClose, batteryOptimizationSwitch, selectedDevices, getPro, customLanguage,
                faq, feedback, share, buildVersion, notice)
        }
        for (setting in shown) assertTrue(setting.key, position(fragment, setting.key) >= 0)
        // These two settings are stored but have no entry on the screen.
        for (setting in listOf(Settings2.firstPageShown, Settings2.ignoreLocationService))
            assertNull(fragment.findPreference<Preference>(setting.key))
        // The build version row's summary is compared with a fixed text.
        assertEquals("1.5.2 | 61", fragment.findPreference<Preference>(Settings2.buildVersion.key)!!.summary)
        val automaticEar = fragment.findPreference<SwitchPreference>(Settings2.automaticEar.key)!!
        assertEquals(ctx.resources.getBoolean(R.bool.def_automatic_ear), automaticEar.isChecked)
        val frequency = fragment.findPreference<ListPreference>(Settings2.updateFrequency.key)!!
        // The frequency choices are the resource array's entries, in the same order.
        assertEquals(ctx.resources.getStringArray(R.array.pref_update_frequency_entries).toList(), frequency.entries.map { it.toString() })

        val before = Settings2.filterMultiple.get(ctx)
        // A tap on the filterMultiple row flips the value that Settings2 reads.
        tap(fragment, Settings2.filterMultiple.key)
        assertEquals(!before, Settings2.filterMultiple.get(ctx))
    }

    @Test
    fun lockedPaidEntriesShowTheirDefaultsAndUsingOneOrGetProStartsThePurchase() {
        val (_, fragment) = open()
        val notification = fragment.findPreference<SwitchPreference>(Settings2.showNotification.key)!!
        val frequency = fragment.findPreference<ListPreference>(Settings2.updateFrequency.key)!!
        // Without the purchase, both paid entries are disabled but still show their defaults: the
        // resource value for the switch and the 15-seconds summary for the list.
        assertFalse(notification.isEnabled)
        assertFalse(frequency.isEnabled)
        assertEquals(ctx.resources.getBoolean(R.bool.def_show_notification), notification.isChecked)
        assertEquals(ctx.getString(R.string.pref_seconds_15), frequency.summary)

        var attempts = billingUnavailableCount()
        for (key in listOf(Settings2.showNotification.key, Settings2.updateFrequency.key, Settings2.getPro.key)) {
            // Each tap, including those on the disabled entries, is expected to start one purchase
            // attempt and so add one billing log line; the key is the failure message.
            tap(fragment, key)
            assertEquals(key, ++attempts, billingUnavailableCount())
        }
        // Nothing changed nor opened: the list's dialog stays closed and the switch keeps its default.
        assertNull(fragment.parentFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG"))
        assertEquals(ctx.resources.getBoolean(R.bool.def_show_notification), notification.isChecked)
        assertFalse(ctx.localeManager.isPurchased(ProductType.PRO))
    }

    @Test
    fun withProOwnedChangingShowNotificationStoresItAndRestartsTheServices() {
        // the test's own call stands for an owned purchase (no store here)
        val pro = ctx.localeManager.billingManager.productOwned[ProductType.PRO]!!
        // Setting the product's owned value by hand unlocks the paid entries; the finally block
        // sets it back even when an assertion fails.
        pro.value = true
        try {
            // Coarse location is granted before the screen opens, and the service restart below is
            // checked with that permission held.
            shadowOf(ctx as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
            val (_, fragment) = open()
            assertTrue(fragment.findPreference<SwitchPreference>(Settings2.showNotification.key)!!.isEnabled)
            val shown = Settings2.showNotification.get(ctx)
            // Clearing the started-service log drops the starts made while opening, so only the
            // toggle's starts are seen.
            shadowOf(ctx).clearStartedServices()
            tap(fragment, Settings2.showNotification.key)
            assertEquals(!shown, Settings2.showNotification.get(ctx))
            // The toggle stops both BluetoothJobService and BluetoothForegroundService, then
            // starts BluetoothForegroundService again.
            val stopped = generateSequence { shadowOf(ctx).nextStoppedService }.map { it.component!!.className }.toSet()
            assertEquals(setOf(BluetoothJobService::class.java.name, BluetoothForegroundService::class.java.name), stopped)
            assertEquals(BluetoothForegroundService::class.java.name, shadowOf(ctx).nextStartedService.component!!.className)
        } finally {
            pro.value = false
        }
    }

    @Test
    fun customLanguageListComesFromLanguageAndChangingItShowsTheRestartWarning() {
        val (_, fragment) = open()
        val languages = fragment.findPreference<ListPreference>(Settings2.customLanguage.key)!!
        // Entries and values both follow the order of Language.values(): labels come from labelRes
        // and values from each key as a string.
        assertEquals(Language.values().map { ctx.getString(it.labelRes) }, languages.entries.map { it.toString() })
        assertEquals(Language.values().map { it.key.toString() }, languages.entryValues.map { it.toString() })
        // No alert dialog exists yet, so the one found after the choice must be the warning.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        tap(fragment, Settings2.customLanguage.key)
        // The list opens as a PreferenceDialogFragmentCompat under androidx's dialog tag; its
        // dialog is an appcompat AlertDialog, and its list takes the item click for position 2.
        val dialog = fragment.parentFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")!!
        val list = (dialog as androidx.preference.PreferenceDialogFragmentCompat).dialog as androidx.appcompat.app.AlertDialog
        list.listView.performItemClick(null, 2, 2)
        shadowOf(Looper.getMainLooper()).idle()

        // The chosen key is stored, and a platform AlertDialog with the language warning's title
        // and positive button is showing.
        assertEquals(Language.values()[2].key, Settings2.customLanguage.get(ctx))
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(warning.isShowing)
        assertEquals(ctx.getString(R.string.custom_language_warning_dialog_title), shadowOf(warning).title)
        assertEquals(ctx.getString(R.string.custom_language_warning_dialog_positive), warning.getButton(AlertDialog.BUTTON_POSITIVE).text)
    }

    @Test
    fun selectedDevicesOpensTheDeviceSelection() {
        val (activity, fragment) = open()
        tap(fragment, Settings2.selectedDevices.key)
        val started = shadowOf(activity).nextStartedActivity
        // The selected devices entry opens FragmentViewer with fragment-to-start 2, the device
        // selection screen.
        assertEquals(FragmentViewer::class.java.name, started.component!!.className)
        assertEquals(2, started.getIntExtra("fragment-to-start", 0))
    }

    @Test
    fun batteryOptimisationSwitchOpensTheExemptionScreenOnlyWhileOptimised() {
        val (activity, fragment) = open()
        // While the app is still optimised, switching on stores true and starts FragmentViewer
        // with fragment-to-start 3.
        tap(fragment, Settings2.batteryOptimizationSwitch.key)
        assertTrue(Settings2.batteryOptimizationSwitch.get(ctx))
        assertEquals(3, shadowOf(activity).nextStartedActivity.getIntExtra("fragment-to-start", 0))

        tap(fragment, Settings2.batteryOptimizationSwitch.key)
        assertFalse(Settings2.batteryOptimizationSwitch.get(ctx))
        // Once the package is exempt, switching on again stores true and starts no screen.
        shadowOf(ctx.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(ctx.packageName, true)
        tap(fragment, Settings2.batteryOptimizationSwitch.key)
        assertTrue(Settings2.batteryOptimizationSwitch.get(ctx))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun shareFaqFeedbackAndNoticeStartTheirIntents() {
        val (activity, fragment) = open()
        tap(fragment, Settings2.share.key)
        val chooser = shadowOf(activity).nextStartedActivity
        // Share goes through a chooser that wraps a plain-text ACTION_SEND, whose text is checked
        // to end with the app's store page.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=com.example.airbattery"))

        // FAQ and feedback each open ACTION_VIEW on the address held in their own string resource.
        for ((key, link) in listOf(Settings2.faq.key to R.string.faq_link, Settings2.feedback.key to R.string.feedback_link)) {
            tap(fragment, key)
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, page.action)
            assertEquals(ctx.getString(link), page.dataString)
        }

        tap(fragment, Settings2.notice.key)
        val notice = shadowOf(activity).nextStartedActivity
        assertEquals(NoticeActivity::class.java.name, notice.component!!.className)
        // Building NoticeActivity from the started intent checks that it sets up and has a content
        // view.
        assertNotNull(Robolectric.buildActivity(NoticeActivity::class.java, notice).setup().get().findViewById(android.R.id.content))
    }

    @Test
    fun upClosesTheScreen() {
        val (activity, _) = open()
        // Up arrives as the android.R.id.home menu item; the click must be handled, and the
        // activity must finish.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }
}
