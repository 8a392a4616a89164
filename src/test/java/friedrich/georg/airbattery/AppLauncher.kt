package friedrich.georg.airbattery

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.ParcelUuid
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.device.DeviceType
import earbuds.Earbuds
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/**
 * The start command (README, "Starting the app"): starts the app as Android would, prints the top
 * screen, saves it as target/screen.png, then applies the taps read from standard input, one a
 * line (a shown text, a view id, or `back`), until the input ends.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<ActivityController<out Activity>>()
    private val services = ArrayList<Service>()
    private var broadcasts = 0
    /** The earbuds: -Dtype (a DeviceType), -Dlevels left,right,case in raw steps 0..10, `c` charging, `e` in ear. */
    private val earbuds = Earbuds(DeviceType.valueOf(System.getProperty("type", "AirPods")))
    private val levels = System.getProperty("levels", "7,5c,10").split(",").map { it.trim() }
        .map { Earbuds.Part(it.takeWhile(Char::isDigit).toInt(), 'c' in it, 'e' in it) }

    @Test
    fun run() {
        // as on Android, a process-wide handler reports uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler { _, e -> System.err.println("(the app crashed)"); e.printStackTrace() }
        // a user's phone: Bluetooth LE on, every permission that the app asks for allowed
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(*app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        idle()
        // the application's bind of ManagerService has run (bound for real); Robolectric lists it among the starts
        shadowOf(app).clearStartedServices()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { broadcasts++ }
        }, IntentFilter("jane.doe.airbatterycurrentBluetoothState"))
        // the earbuds connect, offering the app's service
        val buds = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbuds.address)
        shadowOf(buds).setUuids(arrayOf(ParcelUuid.fromString("74ec2172-0bad-4d01-8f77-997b2be0722a")))
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds))
        idle()
        follow()
        if (screens.isEmpty()) open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        follow()
        advertise()
        show()
        System.`in`.bufferedReader().lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach {
            if (screens.isEmpty()) return
            println("> $it")
            if (it == "back") top()?.onBackPressed() else tap(it)
            idle()
            follow()
            advertise()
            show()
        }
    }

    /**
     * The earbuds' beacon reaches each scan that the app runs at that moment; the app handles it
     * on threads of its own, so this waits (5 s at most) until the app has broadcast the levels.
     */
    private fun advertise() {
        if (shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).activeScans.isEmpty()) return
        val before = broadcasts
        earbuds.advertise(levels[0], levels[1], levels[2])
        for (i in 0 until 500) {
            idle()
            if (broadcasts > before) return
            Thread.sleep(10)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun top(): Activity? = screens.lastOrNull()?.get()

    private fun open(intent: Intent) {
        screens.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        screens += Robolectric.buildActivity(type, intent).setup()
    }

    /** Starts what the app started (its own activities and services) and closes what finished. */
    private fun follow() {
        var changed = true
        while (changed) {
            changed = false
            shadowOf(app).nextStartedActivity?.let { intent ->
                changed = true
                val own = intent.resolveActivity(app.packageManager)?.takeIf { it.packageName == app.packageName }
                if (own != null) open(intent.setComponent(own)) else println("(opens a system screen: ${intent.action})")
            }
            shadowOf(app).nextStartedService?.let { intent ->
                changed = true
                val name = intent.component?.className ?: return@let
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(name) as Class<Service>
                if (services.none { type.isInstance(it) }) {
                    services += Robolectric.buildService(type, intent).create().startCommand(0, 1).get()
                }
            }
            while (top()?.isFinishing == true) {
                changed = true
                screens.removeAt(screens.lastIndex).pause().stop().destroy()
                screens.lastOrNull()?.restart()?.resume()
            }
            idle()
        }
    }

    private fun window(): View? {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        return if (dialog != null && dialog.isShowing) dialog.window!!.decorView else top()?.window?.decorView
    }

    private fun visibleViews(view: View, out: MutableList<View> = ArrayList()): List<View> {
        if (view.visibility != View.VISIBLE) return out
        out += view
        if (view is ViewGroup) for (i in 0 until view.childCount) visibleViews(view.getChildAt(i), out)
        return out
    }

    private fun idName(view: View) =
        if (view.id > 0) runCatching { app.resources.getResourceEntryName(view.id) }.getOrNull() else null

    private fun show() {
        val root = window() ?: return println("(the app is closed)")
        println("=== ${top()!!.javaClass.simpleName}")
        for (view in visibleViews(root)) {
            val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            val id = idName(view)?.takeIf { view.isClickable && view.isEnabled }
            when {
                text != null -> println((if (tapTarget(view) != null) "  [tap] " else "        ") + text + (id?.let { "  ($it)" } ?: ""))
                id != null -> println("  [tap] ($id)")
            }
        }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(screenshot: $file)")
    }

    /** A user's tap on the view showing that text or having that id; it reaches the nearest clickable view. */
    private fun tap(target: String) {
        val views = visibleViews(window() ?: return)
        var view: View? = views.firstOrNull { idName(it) == target }
            ?: views.firstOrNull { (it as? TextView)?.text?.toString().equals(target, ignoreCase = true) }
        view = view?.let { tapTarget(it) }
        if (view == null) println("(nothing to tap: $target)") else view.performClick()
    }

    private fun tapTarget(view: View): View? {
        var at: View? = view
        while (at != null && !(at.isClickable && at.isEnabled)) at = at.parent as? View
        return at
    }
}
