/*
 * Screen that asks for the location permission: it inflates its layout, checks its required
 * children by hand, and copies the fine-location grant into locationGranted. The framework calls
 * onAttach, onCreate, onCreateView, onViewCreated and onResume in that order, so listener,
 * sharedPref and binding exist before the buttons are wired. The grant is read again on every
 * resume and after each permission result, and the observer registered in onViewCreated reacts to
 * each change.
 */
package app.location.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.google.android.flexbox.FlexboxLayout
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.databinding.RequestLocationBinding
import information.InformationFragmentListener
import information.base.BaseInformationFragment
import mainactions.PermissionResultCallback
import views.ViewLookup

class RequestLocationFragment : BaseInformationFragment() {
    var listener: InformationFragmentListener? = null
    lateinit var sharedPref: SharedPreferences
    var binding: RequestLocationBinding? = null

    /**
     * Stays false until onResume or a permission result sets it; it is observed with the view
     * lifecycle, so observation stops when the view is destroyed.
     */
    val locationGranted = MutableLiveData(false)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_request_location, container, false)
        // Id of the first required child that is missing, reported in the exception below
        var missingId = R.id.button_positive
        val buttonPositive = ViewLookup.findChildViewById(view, R.id.button_positive) as Button?
        if (buttonPositive != null) {
            missingId = R.id.button_redirect
            val buttonRedirect = ViewLookup.findChildViewById(view, R.id.button_redirect) as Button?
            if (buttonRedirect != null) {
                missingId = R.id.buttons
                // The flexbox container must be present, but it is not stored in the binding.
                if (ViewLookup.findChildViewById(view, R.id.buttons) as FlexboxLayout? != null) {
                    // Throws ClassCastException if the layout root is not a RelativeLayout.
                    val root = view as RelativeLayout
                    binding = RequestLocationBinding(root, buttonPositive, buttonRedirect)
                    return root
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared along with the view; the next onCreateView sets it again before onViewCreated
        // uses it.
        binding = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Only results for request code 3445 are handled, and nothing changes if fine location is
        // not among the requested permissions. The preference is set to true when fine location
        // was refused.
        if (requestCode == 3445) {
            val fineLocationIndex = permissions.indexOf(Manifest.permission.ACCESS_FINE_LOCATION)

            if (fineLocationIndex != -1) {
                val isFineLocationGranted =
                    grantResults[fineLocationIndex] == PackageManager.PERMISSION_GRANTED
                locationGranted.value = isFineLocationGranted
                sharedPref.edit {
                    putBoolean("asked-coarse-location-before", !isFineLocationGranted)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        locationGranted.value = PermissionUtil.isFineLocationGranted(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The !! holds because onCreateView either set binding or threw.
        binding!!.buttonPositive.setOnClickListener(ListenerActionClickListener(this))

        locationGranted.observe(viewLifecycleOwner, PermissionResultCallback(1, this))
        binding!!.buttonRedirect.setOnClickListener(LocationPermissionClickListener(this))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement InformationFragmentListener fails here with its class
        // name; if the context is not an Activity, the second cast throws instead.
        listener = try {
            context as InformationFragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("${(context as Activity).localClassName} must implement InformationFragmentListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set here because onRequestPermissionsResult writes to it, and a lateinit read before
        // this point would throw.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
    }

    companion object PermissionUtil {
        /**
         * On Android S and later, both checks return true without asking the system; earlier
         * versions ask ContextCompat about the specific permission.
         */
        fun isCoarseLocationGranted(ctx: Context): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    || ContextCompat.checkSelfPermission(
                ctx,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

        fun isFineLocationGranted(ctx: Context): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    || ContextCompat.checkSelfPermission(
                ctx,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
    }
}
