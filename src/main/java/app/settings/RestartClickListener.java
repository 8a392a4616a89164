/*
 * Dialog button listener that relaunches MainActivity as a new task and then ends the running
 * process.
 */
package app.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import checks.Checks;
import friedrich.georg.airbattery.MainActivity;

public final class RestartClickListener implements DialogInterface.OnClickListener {
    public final CustomLanguageWarningListener listener;

    public RestartClickListener(CustomLanguageWarningListener customLanguageWarningListener) {
        this.listener = customLanguageWarningListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CustomLanguageWarningListener customLanguageWarningListener = this.listener;
        Checks.requireParameter(customLanguageWarningListener, "this$0");
        Activity activity = customLanguageWarningListener.getActivity();
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity in a new task and removes the
        // activities already in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // System.exit(0) ends the process as soon as the launch is requested, so no code after
        // this line runs.
        System.exit(0);
    }
}
