/*
 * Holds the app's settings as shared singletons, each bound to its preference key and default
 * resource. showNotification, updateFrequency, hideFromRecent and autoHide are tied to PRO, so get
 * returns their resource default until PRO is purchased. Placeholder entries name screen items
 * that have no stored value.
 */
package app.settings2

import app.billing.BillingManager
import app.device.DeviceType
import app.location.ui.DeviceSelectionFragment
import friedrich.georg.airbattery.R

object Settings2 {
    val showNotification = BooleanSetting(
        "show-notification", R.bool.def_show_notification,
        BillingManager.ProductType.PRO
    )

    val updateFrequency = IntSetting(
        "update-frequency", R.integer.def_update_frequency, BillingManager.ProductType.PRO
    )

    val summary = PlaceholderSetting("pref_notification_summary", null)

    /**
     * Holds only showNotification and updateFrequency, not every setting declared here.
     */
    val all = arrayOf(showNotification, updateFrequency)

    /**
     * Reads true only when batching is supported and the stored value is true; on a device without
     * batching a stored true reads false, while the stored value stays true.
     */
    val h1Support = BooleanSetting(
        "h1-support",
        R.bool.def_h1_support,
        filterCallback = { b, ctx ->
            DeviceSelectionFragment.BluetoothBatchingChecker.isBatchingSupported(ctx) && b
        }
    )
    val automaticEar = BooleanSetting(
        "automatic-ear", R.bool.def_automatic_ear
    )
    val filterMultiple = BooleanSetting(
        "filter-multiple", R.bool.def_filter_multiple
    )
    val automaticOpenClose = BooleanSetting(
        "automatic-open-close", R.bool.def_automatic_open
    )

    val hideFromRecent = BooleanSetting(
        "hide-from-recent", R.bool.def_hide_from_recents,
        BillingManager.ProductType.PRO
    )

    val autoHide = IntSetting(
        "auto-hide", R.integer.def_auto_hide, BillingManager.ProductType.PRO
    )

    /**
     * PRO goes into tier2, so Setting.tier stays null for this entry.
     */
    val getPro = PlaceholderSetting(
        "get-pro", BillingManager.ProductType.PRO
    )

    val actions = arrayOf(getPro)

    val customLanguage = IntSetting(
        "custom-language", R.integer.def_custom_language
    )

    val faq = PlaceholderSetting("faq", null)
    val feedback = PlaceholderSetting("feedback", null)
    val share = PlaceholderSetting("share", null)
    val buildVersion = PlaceholderSetting("build-version", null)
    val notice = PlaceholderSetting("notice", null)

    /**
     * StringSetSetting fixes the key to selected-devices; with nothing stored, the selection is
     * AirPods2 alone.
     */
    val selectedDevices = StringSetSetting(
        setOf(DeviceType.AirPods2)
    )

    val firstPageShown = BooleanSetting("finished-first-page-activity", R.bool.def_first_page_shown)
    val ignoreLocationService =
        BooleanSetting("ignore-location-service", R.bool.def_ignore_location_service)

    /**
     * Whether the app asks to be left out of battery optimisations.
     */
    val batteryOptimizationSwitch =
        BooleanSetting("battery-optimization", R.bool.def_battery_optimization)

}
