/*
 * Robolectric tests of Settings2 settings through get, write and the LiveData that build returns.
 * They cover defaults from resources and the paid-tier rule that answers defaults while unpaid.
 * They also cover publishing held back while a dependency fails, the device set's string form, and
 * the custom language applied to screens and wrapped contexts.
 */
package app.settings2

import android.content.Context
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import friedrich.georg.airbattery.MainActivity
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.util.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun storedSettingIsReadBackAndObserved() {
        val setting = Settings2.automaticEar
        assertEquals(ctx.resources.getBoolean(R.bool.def_automatic_ear), setting.get(ctx))
        // observeForever needs the main thread, which the Robolectric test thread is; the list
        // records the value at subscription and then each change.
        val live = setting.build(ctx)
        val seen = mutableListOf<Boolean>()
        live.observeForever { seen += it }
        setting.write(ctx, !setting.defaultValue(ctx))
        assertEquals(!setting.defaultValue(ctx), setting.get(ctx))
        // The observer saw the default first and then exactly one change, for the single write.
        assertEquals(listOf(setting.defaultValue(ctx), !setting.defaultValue(ctx)), seen)
    }

    @Test
    fun paidTierSettingAnswersItsDefaultWhileUnpaid() {
        val setting = Settings2.showNotification
        // The stored value is flipped, yet both get and the observed LiveData answer the default,
        // because no purchase is owned.
        setting.write(ctx, !setting.defaultValue(ctx))
        assertEquals(setting.defaultValue(ctx), setting.get(ctx))
        val live = setting.build(ctx)
        live.observeForever { }
        assertEquals(setting.defaultValue(ctx), live.value)
        // a list preference stores the frequency as a string; unpaid, the default still wins
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(Settings2.updateFrequency.key, "99").apply()
        // Even a stored "99" yields the resource default.
        assertEquals(ctx.resources.getInteger(R.integer.def_update_frequency), Settings2.updateFrequency.get(ctx))
    }

    @Test
    fun settingWithDependencyPublishesOnlyWhileItHolds() {
        // The dependent setting holds only while filterMultiple is true.
        val dependent = BooleanSetting("dependent", R.bool.def_automatic_open,
            dependencies = arrayOf(Dependency(Settings2.filterMultiple, true, null)))
        dependent.write(ctx, true)
        Settings2.filterMultiple.write(ctx, false)
        // With the dependency failing, get answers false even though true is stored.
        assertFalse(dependent.get(ctx))
        val live = dependent.build(ctx)
        live.observeForever { }
        // while the dependency fails, a change of the setting is held back
        dependent.write(ctx, false)
        assertEquals(true, live.value)
        // Once filterMultiple turns true, the held-back false is published, and get answers the
        // stored value again.
        Settings2.filterMultiple.write(ctx, true)
        assertEquals(false, live.value)
        assertFalse(dependent.get(ctx))
        dependent.write(ctx, true)
        assertTrue(dependent.get(ctx))
        assertEquals(true, live.value)
    }

    @Test
    fun selectedDevicesRoundTripThroughTheirKeys() {
        val setting = Settings2.selectedDevices
        // With nothing stored, the set holds AirPods2 alone.
        assertEquals(setOf(app.device.DeviceType.AirPods2), setting.get(ctx))
        with(setting) {
            // toStrings comes from the setting itself, so the raw string set is written in the
            // same form the setting reads.
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putStringSet(key, setOf(app.device.DeviceType.AirPodsPro, app.device.DeviceType.BeatsX).toStrings()).apply()
        }
        assertEquals(setOf(app.device.DeviceType.AirPodsPro, app.device.DeviceType.BeatsX), setting.get(ctx))
    }

    @Test
    fun screensAndWrappedContextsFollowTheLanguageSetting() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        // The language is stored as a string key, the way its list preference keeps it; with key
        // 4, MainActivity is created with language de.
        prefs.edit().putString(Settings2.customLanguage.key, "4").apply()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("de", main.resources.configuration.locales[0].language)
        prefs.edit().putString(Settings2.customLanguage.key, "21").apply()
        // LocaleHelper.wrap applies the setting when called: key 21 gives language pt with country
        // BR.
        val locale = LocaleHelper.wrap(ctx).resources.configuration.locales[0]
        assertEquals("pt" to "BR", locale.language to locale.country)
        prefs.edit().putString(Settings2.customLanguage.key, "0").apply()
        // Key 0 leaves the wrapped context on the context's own locale.
        assertEquals(ctx.resources.configuration.locales[0], LocaleHelper.wrap(ctx).resources.configuration.locales[0])
    }
}
