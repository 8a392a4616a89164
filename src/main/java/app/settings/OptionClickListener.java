/*
 * Settings click listener that starts a purchase for the product type the placeholder setting
 * returns from getTier2.
 */
package app.settings;

import androidx.preference.Preference;

import app.billing.BillingManager;
import app.settings2.PlaceholderSetting;
import checks.Checks;

public final class OptionClickListener implements Preference.OnPreferenceClickListener {
    public final PlaceholderSetting setting;
    public final SettingsFragment fragment;

    public OptionClickListener(PlaceholderSetting placeholderSetting, SettingsFragment settingsFragment) {
        this.setting = placeholderSetting;
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PlaceholderSetting placeholderSetting = this.setting;
        Checks.requireParameter(placeholderSetting, "$p");
        SettingsFragment settingsFragment = this.fragment;
        Checks.requireParameter(settingsFragment, "this$0");
        Checks.requireParameter(preference, "it");
        // When getTier2 returns null no purchase starts, but the click is still reported as
        // handled.
        BillingManager.ProductType productType = placeholderSetting.getTier2();
        if (productType != null) {
            settingsFragment.startPurchase(productType);
        }
        return true;
    }
}
