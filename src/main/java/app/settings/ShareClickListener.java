/*
 * Settings click listener that shares a text with the app's store link through the system chooser.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import checks.Checks;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import friedrich.georg.airbattery.R;

public final class ShareClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public ShareClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment settingsFragment = this.fragment;
        Checks.requireParameter(settingsFragment, "this$0");
        Checks.requireParameter(preference, "it");
        Context context = settingsFragment.requireContext();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        // The store link is formatted with the package name and then inserted into share_text, so
        // the sent text contains the link.
        intent.putExtra("android.intent.extra.TEXT", context.getString(R.string.share_text, context.getString(R.string.play_store_link, "com.example.airbattery")));
        try {
            // The chooser lets the user pick any app that handles a plain-text SEND intent.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_selector_title)));
        } catch (ActivityNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return true;
    }
}
