/*
 * Builds the settings screen from the preference layout and attaches a listener, observer or pro
 * lock to each preference. Pro settings follow the purchase state of their tier, and a locked one
 * either flashes the summary row red when the tier is already bought or starts a purchase through
 * the billing manager. From onCreate to onDestroy the fragment also listens to the default shared
 * preferences, so switch widgets follow values written elsewhere.
 */
package app.settings

import android.animation.ValueAnimator
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.core.graphics.ColorUtils
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import actions.CombinedStateObserver
import app.billing.BillingManager
import app.billing.LaunchPurchaseTask
import app.device.Language
import app.device.localeManager
import app.di.PreferenceClickHandler
import app.entitlement.ProGate
import app.settings2.Setting
import app.settings2.Settings2
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.Settings.LogPreferenceChangeListener
import friedrich.georg.airbattery.Settings.LogPreferenceClickListener
import friedrich.georg.airbattery.settings.custom_preferences.ProPreferenceInterface
import friedrich.georg.airbattery.settings.custom_preferences.ViewPreference
import help.FrequentlyAskedClickListener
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
     * Only the toolbar home button is handled, by finishing the hosting activity; every other item
     * returns false so other handlers can take it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            requireActivity().finish()
            return true
        }
        return false
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        // The layout has to be inflated before any findPreference call below, since each !! lookup
        // throws when its key is absent.
        setPreferencesFromResource(R.xml.pref_layout, rootKey)
        setHasOptionsMenu(true)

        val showNotification = Settings2.showNotification
        findPreference<Preference>(showNotification.key)!!.onPreferenceChangeListener = ShowNotificationResetListener(this)

        // To handle pro toggle changes.
        initPro(showNotification)
        initPro(Settings2.updateFrequency)
        initPro(Settings2.hideFromRecent)
        initPro(Settings2.autoHide)

        Settings2.automaticEar.build(requireContext()).observe(this, SettingObserver(2, this))

        val batteryOptimizationSwitch = Settings2.batteryOptimizationSwitch
        val switchLiveData = batteryOptimizationSwitch.build(requireContext())
        switchLiveData.observe(this, SwitchStateObserver(3, this))
        // ProGate combines the switch state with the PRO purchase state into one observed source,
        // separate from the raw switch observer above.
        ProGate(switchLiveData, requireContext().localeManager.purchasedLiveData(BillingManager.ProductType.PRO))
                .observe(this, CombinedStateObserver(3, this))
        (findPreference<Preference>(batteryOptimizationSwitch.key) as SwitchPreference).onPreferenceChangeListener = CallbackAdapter(this)

        findPreference<Preference>(Settings2.selectedDevices.key)?.onPreferenceClickListener = SubmitClickListener(this)

        // Every action setting needs a matching preference in the layout, otherwise !! throws
        // while the screen is built.
        for (currentOption in Settings2.actions) {
            findPreference<Preference>(currentOption.key)!!.onPreferenceClickListener = OptionClickListener(currentOption, this)
        }

        // Observe the purchase timestamp.
        requireContext().localeManager.billingManager.purchaseAgeMillis.observe(this, PurchaseTimestampWhitelistObserver(this))

        // Fill language list dynamic
        val customLanguagePref = findPreference<Preference>(Settings2.customLanguage.key) as ListPreference
        // Entries and entryValues come from the same array in the same order, so index i of one
        // labels index i of the other; the stored value is the enum key as a string.
        val languages = Language.values()
        customLanguagePref.entries = languages.map{ resources.getString(it.labelRes)  }.toTypedArray()
        customLanguagePref.entryValues = languages.map{ it.key.toString()  }.toTypedArray()
        customLanguagePref.onPreferenceClickListener = LogPreferenceClickListener
        customLanguagePref.onPreferenceChangeListener = LogPreferenceChangeListener

        findPreference<Preference>(Settings2.faq.key)!!.onPreferenceClickListener = FrequentlyAskedClickListener(this)
        findPreference<Preference>(Settings2.feedback.key)!!.onPreferenceClickListener = ContactClickListener(this)
        findPreference<Preference>(Settings2.share.key)!!.onPreferenceClickListener = ShareClickListener(this)

        findPreference<Preference>(Settings2.buildVersion.key)!!.apply {
            isEnabled = false
            summary = "1.5.2 | 61"
        }

        findPreference<Preference>(Settings2.notice.key)!!.onPreferenceClickListener = PreferenceClickHandler(this)

    }

    /**
     * Wires a setting only when its preference implements ProPreferenceInterface and the setting
     * has a tier: the observer follows that tier's purchase state and the lock action runs when
     * the locked preference is used.
     */
    fun <T> initPro(setting: Setting<T>) {
        val preference = findPreference<Preference>(setting.key)
        if (preference is ProPreferenceInterface && setting.tier != null) {
            val billingManager = requireContext().localeManager
            billingManager.purchasedLiveData(setting.tier).observe(this, ProStateObserver(preference, this, setting))
            preference.setProLockAction(ProLockAction(preference, this, setting))
        } else
            IllegalStateException("initPro was triggered on not compatible Preference. Please add ProPreferenceInterface to it or check whether the settings must be pro.")
    }

    /**
     * A function object set as a pro preference's lock action; it reads setting.tier with !!,
     * which initPro checks for null before creating it.
     */
    class ProLockAction(val preference: Preference, val fragment: SettingsFragment, val setting: Setting<*>) : () -> Unit {
        override fun invoke() {

            val androidLocaleManager = fragment.requireContext().localeManager

            // If user does not have pro rights, he will be guided through the purchase.
            if (androidLocaleManager.isPurchased(setting.tier!!))
                // With the tier purchased, only keys listed in Settings2.all react; any other key
                // matches no branch and nothing happens.
                when (preference.key) {
                    in Settings2.all.map{it.key}  -> {
                        val notificationPref = fragment.findPreference<Preference>(Settings2.summary.key)
                        if (notificationPref is ViewPreference) {
                            val view = notificationPref.contentView
                            val background = view.background

                            // The animation runs from #ffaaaa at alpha 0 to fully opaque and back
                            // to alpha 0 over 700 ms, so the row flashes once.
                            val transparentRed = Color.parseColor("#ffaaaa")
                            val transparentColor = ColorUtils.setAlphaComponent(transparentRed, 0)

                            ValueAnimator.ofArgb(transparentColor, transparentRed, transparentColor)
                                    .apply {
                                        duration = 700

                                        addUpdateListener(BackgroundColorUpdater(view))
                                        // The update listener swaps in a new ColorDrawable on
                                        // every frame, so the background captured above is put
                                        // back when the animation ends.
                                        addListener(BackgroundRestoreListener(view, background))

                                    }.start()
                        } else {
                            // Falls back to a toast when the summary preference is not a
                            // ViewPreference and so has no content view to animate.
                            Toast.makeText(fragment.context, R.string.pref_notification_gray_pro_summary, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            else
                 fragment.startPurchase(setting.tier!!)
        }
    }

    /**
     * Hands a LaunchPurchaseTask carrying the product's SKU and the current activity to the
     * billing manager's executeWhenReady.
     */
    fun startPurchase(productType: BillingManager.ProductType) {
         requireContext().localeManager.let {
             val activity = requireActivity()
             it.billingManager.executeWhenReady(LaunchPurchaseTask(it.billingManager, productType.sku, activity))
         }
    }

    /**
     * Mirrors stored booleans into the SwitchPreference with the same key; a missing value reads
     * as false, and keys without a preference or with a non-switch preference are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {

        if (key != null && sharedPreferences != null) {

            val preference = findPreference<Preference>(key)

            if (preference is SwitchPreference) {
                preference.isChecked = sharedPreferences.getBoolean(key, false)
            }
        }
    }

    /**
     * Registering here pairs with the unregister call in onDestroy, so the listener covers the
     * whole fragment lifetime, including times when its view is gone.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = requireContext()
        PreferenceManager.getDefaultSharedPreferences(context)
                .registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(requireContext())
                .unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }
}
