package app.settings

import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import actions.CombinedStateObserver
import actions.NoticeClickListener
import app.billing.BillingManager
import app.billing.LaunchPurchaseTask
import app.device.AppUtils
import app.device.Language
import app.settings2.Setting
import app.settings2.Settings2
import colors.ColorAlpha
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.settings.custom_preferences.ProPreferenceInterface
import friedrich.georg.airbattery.settings.custom_preferences.ViewPreference
import help.FrequentlyAskedClickListener
import inflation.PreferenceXmlInflater
import language.CustomLanguageChangeListener
import livedata.CombinedLiveData
import observers.SettingObserver
import selection.SubmitClickListener
import transport.storage.ContactClickListener
import transport.storage.ShowNotificationResetListener
import transport.storage.SwitchStateObserver
import whitelist.PurchaseTimestampWhitelistObserver

/**
 * This fragment handles the shared preference events and the pro settings.
 * Moreover, it handles some click interactions and navigation.
 */
class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Up/home closes the hosting activity; returning false leaves every other item to other
     * handlers.
     */
    override fun F(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            U().finish()
            return true
        }
        return false
    }

    override fun c0(rootKey: String?) {

        run {
            // Create the preferences from the xml resource.
            val preferenceManager = i0 ?: throw RuntimeException("This should be called after super.onCreate.")
            val context = W()
            preferenceManager.e = true
            val inflater = PreferenceXmlInflater(context, preferenceManager)
            val group = context.resources.getXml(R.xml.pref_layout).use { parser -> inflater.inflate(parser) }
            val screen = group as PreferenceScreen
            screen.v(preferenceManager)
            preferenceManager.d?.apply()
            preferenceManager.e = false

            var preference: Preference? = screen
            // A non-null rootKey must name a nested PreferenceScreen, otherwise
            // IllegalArgumentException is thrown.
            if (rootKey != null) {
                preference = screen.L(rootKey)
                if (preference !is PreferenceScreen)
                    throw IllegalArgumentException("Preference object with key $rootKey is not a PreferenceScreen")
            }
            val rootScreen = preference as PreferenceScreen

            // Replace the current screen and post a bind request if it changed.
            val manager = i0
            val currentScreen = manager.g
            val changed: Boolean
            // Only a different screen causes a rebind; setting the same screen again changes
            // nothing.
            if (rootScreen != currentScreen) {
                currentScreen?.y()
                manager.g = rootScreen
                changed = true
            } else {
                changed = false
            }
            if (changed) {
                k0 = true
                if (l0) {
                    val handler = n0
                    // At most one message 1 is queued, so several changes before the handler runs
                    // lead to a single bind.
                    if (!handler.hasMessages(1))
                        handler.obtainMessage(1).sendToTarget()
                }
            }

            // Enable the options menu.
            if (!P) {
                P = true
                if (w() && !M)
                    G.p()
            }
        }

        val showNotification = Settings2.showNotification
        // Keys accessed with !! must exist in pref_layout or a NullPointerException is thrown;
        // selectedDevices is the only optional one.
        c(showNotification.key)!!.s = ShowNotificationResetListener(this)

        // To handle pro toggle changes.
        initPro(showNotification)
        initPro(Settings2.proSetting)
        initPro(Settings2.extraProSetting)
        initPro(Settings2.advancedProSetting)

        Settings2.monitoredSetting.asLiveData(W()).e(this, SettingObserver(2, this))

        val batteryOptimizationSwitch = Settings2.batteryOptimizationSwitch
        val switchLiveData = batteryOptimizationSwitch.asLiveData(W())
        switchLiveData.e(this, SwitchStateObserver(3, this))
        // Receives both the switch value and the pro purchase state, so it runs again when either
        // one changes.
        CombinedLiveData(switchLiveData, AppUtils.localeManager(W()).purchaseState(BillingManager.ProductType.PRO))
                .e(this, CombinedStateObserver(3, this))
        (c(batteryOptimizationSwitch.key) as SwitchPreference).s = CallbackAdapter(this)

        c(Settings2.selectedDevices.key)?.t = SubmitClickListener(this)

        // Every entry in Settings2.actions needs a matching preference in the layout.
        for (currentOption in Settings2.actions) {
            c(currentOption.key)!!.t = OptionClickListener(currentOption, this)
        }

        // Observe the purchase timestamp.
        @Suppress("UNCHECKED_CAST")
        (AppUtils.localeManager(W()).billingManager.purchaseAgeMillis as LiveData<Long>).e(this, PurchaseTimestampWhitelistObserver(this))

        // Fill language list dynamic
        val customLanguagePref = c(Settings2.customLanguage.key) as ListPreference
        val languages = Language.values()
        // Labels and values both follow Language.values() order, so entry i always belongs to key
        // i.
        customLanguagePref.N(languages.map{ r().getString(it.labelRes)  }.toTypedArray())
        // Keys are stored as strings because list entry values are strings.
        customLanguagePref.i0 = languages.map{ it.key.toString()  }.toTypedArray()
        customLanguagePref.t = CustomLanguageClickListener()
        customLanguagePref.s = CustomLanguageChangeListener()

        c(Settings2.faq.key)!!.t = FrequentlyAskedClickListener(this)
        c(Settings2.feedback.key)!!.t = ContactClickListener(this)
        c(Settings2.share.key)!!.t = ShareClickListener(this)

        c(Settings2.buildVersion.key)!!.apply {
            G(false)
            I("1.5.2 | 61")
        }

        c(Settings2.notice.key)!!.t = NoticeClickListener(this)

    }

    /**
     * Only a ProPreferenceInterface preference whose setting has a tier gets the purchase observer
     * and lock action; any other preference is left unwired.
     */
    fun <T> initPro(setting: Setting<T>) {
        val preference = c(setting.key)
        if (preference is ProPreferenceInterface && setting.tier != null) {
            val billingManager = AppUtils.localeManager(W())
            billingManager.purchaseState(setting.tier).e(this, ProStateObserver(preference, this, setting))
            preference.setProLockAction(ProLockAction(preference, this, setting))
        } else
            IllegalStateException("initPro was triggered on not compatible Preference. Please add ProPreferenceInterface to it or check whether the settings must be pro.")
    }

    /**
     * Runs when a locked pro preference is used. The tier!! relies on initPro installing this only
     * for settings with a non-null tier.
     */
    class ProLockAction(val preference: Preference, val fragment: SettingsFragment, val setting: Setting<*>) : () -> Unit {
        override fun invoke() {

            val androidLocaleManager = AppUtils.localeManager(fragment.W())

            // If user does not have pro rights, he will be guided through the purchase.
            if (androidLocaleManager.hasPurchased(setting.tier))
                when (preference.z) {
                    in Settings2.all.map{it.key}  -> {
                        val notificationPref = fragment.c(Settings2.summary.key)
                        if (notificationPref is ViewPreference) {
                            val view = notificationPref.contentView
                            val background = view.background

                            // The ARGB animation goes from transparentColor to the red and back in
                            // 700 ms, so the flash ends on the colour it started from.
                            val transparentRed = Color.parseColor("#ffaaaa")
                            val transparentColor = ColorAlpha.withAlpha(transparentRed, 0)

                            ValueAnimator.ofArgb(transparentColor, transparentRed, transparentColor)
                                    .apply {
                                        duration = 700

                                        addUpdateListener(BackgroundColorUpdater(view))
                                        // The original background is restored afterwards, so the
                                        // last animated colour does not remain.
                                        addListener(BackgroundRestoreListener(view, background))

                                    }.start()
                        } else {
                            // Without a ViewPreference summary there is nothing to flash, so a
                            // toast is shown instead.
                            Toast.makeText(fragment.j(), R.string.pref_notification_gray_pro_summary, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            else
                 fragment.startPurchase(setting.tier!!)
        }
    }

    /**
     * The purchase flow waits until the billing manager is ready rather than launching at once.
     */
    fun startPurchase(productType: BillingManager.ProductType) {
         AppUtils.localeManager(W()).let {
             val activity = U()
             it.billingManager.executeWhenReady(LaunchPurchaseTask(it.billingManager, productType.sku, activity))
         }
    }

    /**
     * Keeps each SwitchPreference's checked state in step with storage; a missing value reads as
     * false, and other preference types are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {

        if (key != null && sharedPreferences != null) {

            val preference = c(key)

            if (preference is SwitchPreference) {
                preference.L(sharedPreferences.getBoolean(key, false))
            }
        }
    }

    override fun z(savedInstanceState: Bundle?) {
        super.z(savedInstanceState)

        val context = W()
        context.getSharedPreferences(PreferenceManager.a(context), Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this)
    }
}
