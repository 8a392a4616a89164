package friedrich.georg.airbattery.InformationActivities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import friedrich.georg.airbattery.R

import java.util.HashMap

/**
 * Activity which explains why the app needs the location permission
 */
class ExplainLocation : AppCompatActivity() {
    private var redirectToSettings = false
    private var viewCache : HashMap<Int, View?>? = null

    companion object {}

    override fun onStart() {
        super.onStart()

        // the permission is already granted, so there is nothing left to explain
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // onStart runs again on return from the settings screen opened by redirect, so
            // granting the permission there closes this activity with a positive result.
            finishWithResult(true)
        }
    }

    /**
     * This function is called, when the activity starts
     * @param savedInstanceState Passed by the Android system itself
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explain_location)

        // whether the user has to be sent to the app settings instead of being asked again
        redirectToSettings = intent.getBooleanExtra("redirect-to-settings", false)

        val btnRedirect = findCachedView(R.id.button_redirect) as Button
        // Exactly one of the redirect and repeat buttons is visible.
        btnRedirect.visibility = if (redirectToSettings) View.VISIBLE else View.GONE

        val btnRepeat = findCachedView(R.id.button_repeat) as Button
        btnRepeat.visibility = if (redirectToSettings) View.GONE else View.VISIBLE
    }

    /**
     * OnClick function which finishes the activity with a positive result
     * @param view Passed by the Android System
     */
    @Suppress("UNUSED_PARAMETER")
    fun gotIt(view: View) {
        finishWithResult(true)
    }

    /**
     * OnClick function which finishes the activity with a negative result
     * @param view Passed by the Android System
     */
    @Suppress("UNUSED_PARAMETER")
    fun cancel(view: View) {
        finishWithResult(false)
    }

    /**
     * OnClick function which opens the app details in the system settings
     * @param view Passed by the Android System
     */
    @Suppress("UNUSED_PARAMETER")
    fun redirect(view: View) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // The activity stays open so that the check in onStart runs when the user comes back.
        startActivity(intent)
    }

    /**
     * Helper method to set the result of this activity and finish it
     * @param result true sets the result 1, false sets the result 0
     */
    private fun finishWithResult(result: Boolean) {
        // Callers must compare against 1, not RESULT_OK (-1). 0 equals RESULT_CANCELED, which a
        // back press also yields, so backing out reads like cancel.
        setResult(if (result) 1 else 0)
        finish()
    }

    /**
     * Finds a view by its id and caches it for later lookups
     * @param id id of the view
     * @return View associated with the given id
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![id]

        // A missing view is stored as null and treated as a miss, so findViewById runs again on
        // every later lookup.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }
}
