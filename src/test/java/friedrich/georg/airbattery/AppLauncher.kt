package friedrich.georg.airbattery

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.os.Looper
import android.os.ParcelUuid
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers

/**
 * The start command (README, "Starting the app"): starts the app as Android would, prints the top
 * screen and the app's notifications, saves it as target/screen.png, then applies the lines read
 * from standard input (a shown text or view id to tap, `back`, `notification <action>`,
 * `connect`, `disconnect`, or `allow`/`deny` for a waiting prompt), until the input ends.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<ActivityController<out Activity>>()
    private val services = ArrayList<ServiceController<out Service>>()
    private var broadcasts = 0
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    /** -Dpermissions=ask: nothing is allowed and Bluetooth is off at start. */
    private val ask = System.getProperty("permissions") == "ask"
    /** A permission request or system screen waiting for the next line, `allow` or `deny`. */
    private var prompt: ((Boolean) -> Unit)? = null
    private val answered = HashSet<ShadowActivity.PermissionsRequest>()
    /** The earbuds: -Dtype (a DeviceType), -Dlevels left,right,case in raw steps 0..10, `c` charging, `e` in ear. */
    private val earbuds = Earbuds(DeviceType.valueOf(System.getProperty("type", "AirPods")))
    private val levels = System.getProperty("levels", "7,5c,10").split(",").map { it.trim() }
        .map { Earbuds.Part(it.takeWhile(Char::isDigit).toInt(), 'c' in it, 'e' in it) }

    @Test
    fun run() {
        // as on Android, a process-wide handler reports uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler { _, e -> System.err.println("(the app crashed)"); e.printStackTrace() }
        // a user's phone: Bluetooth LE; unless asked to ask, Bluetooth on and every permission allowed
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        if (!ask) {
            shadowOf(adapter).setEnabled(true)
            ShadowSettings.setCanDrawOverlays(true)
            shadowOf(app).grantPermissions(*app.packageManager
                .getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        }
        idle()
        // the application's bind of ManagerService has run (bound for real); Robolectric lists it among the starts
        shadowOf(app).clearStartedServices()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { broadcasts++ }
        }, IntentFilter("jane.doe.airbatterycurrentBluetoothState"))
        // the earbuds connect, offering the app's service
        shadowOf(adapter.getRemoteDevice(earbuds.address))
            .setUuids(arrayOf(ParcelUuid.fromString("74ec2172-0bad-4d01-8f77-997b2be0722a")))
        connect(true)
        idle()
        follow()
        if (screens.isEmpty()) open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        follow()
        advertise()
        show()
        System.`in`.bufferedReader().lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach {
            println("> $it")
            val answer = prompt
            when {
                answer != null && (it == "allow" || it == "deny") -> { prompt = null; answer(it == "allow") }
                answer != null -> println("(answer allow or deny)")
                it == "back" -> top()?.onBackPressed()
                it == "connect" || it == "disconnect" -> connect(it == "connect")
                it.startsWith("notification ") -> notificationAction(it.removePrefix("notification ").trim())
                else -> tap(it)
            }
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
        if (shadowOf(adapter.bluetoothLeScanner).activeScans.isEmpty()) return
        val before = broadcasts
        earbuds.advertise(levels[0], levels[1], levels[2])
        for (i in 0 until 500) {
            idle()
            if (broadcasts > before) return
            Thread.sleep(10)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The earbuds connect or disconnect: the headset profile's state, then the system's ACL broadcast. */
    private fun connect(on: Boolean) {
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET,
            if (on) BluetoothProfile.STATE_CONNECTED else BluetoothProfile.STATE_DISCONNECTED)
        app.sendBroadcast(Intent(if (on) BluetoothDevice.ACTION_ACL_CONNECTED else BluetoothDevice.ACTION_ACL_DISCONNECTED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(earbuds.address)))
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** A tap on a notification's action: its PendingIntent is sent. */
    private fun notificationAction(title: String) {
        val action = notifications().flatMap { it.actions?.toList().orEmpty() }
            .firstOrNull { it.title.toString().equals(title, ignoreCase = true) }
        if (action == null) println("(no notification action: $title)") else action.actionIntent.send()
    }

    /** What `allow` on a system screen turns on; null for a screen that asks nothing. */
    private fun setting(action: String?): (() -> Unit)? = when (action) {
        BluetoothAdapter.ACTION_REQUEST_ENABLE -> { -> shadowOf(adapter).setEnabled(true) }
        Settings.ACTION_MANAGE_OVERLAY_PERMISSION -> { -> ShadowSettings.setCanDrawOverlays(true) }
        Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS ->
            { -> shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true) }
        Settings.ACTION_LOCATION_SOURCE_SETTINGS -> { ->
            shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true) }
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS -> { -> grant(android.Manifest.permission.ACCESS_FINE_LOCATION) }
        else -> null
    }

    /** Android counts granted fine location as coarse too. */
    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions,
        *if (android.Manifest.permission.ACCESS_FINE_LOCATION in permissions) arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION) else emptyArray())

    /** A system screen over the app: the app's screen stops (pauses only under a dialog) until the answer. */
    private fun systemScreen(intent: Intent, requestCode: Int, dialog: Boolean, change: () -> Unit) {
        val screen = screens.last()
        println("(asks: ${intent.action}; answer allow or deny)")
        screen.pause()
        if (!dialog) screen.stop()
        prompt = { allow ->
            if (allow) change()
            if (!dialog) screen.restart()
            if (requestCode >= 0) shadowOf(screen.get())
                .receiveResult(intent, if (allow) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
            screen.resume()
        }
    }

    /** A permission request of the top screen, not yet answered, waits as a system dialog. */
    private fun permissionRequest() {
        val screen = screens.lastOrNull() ?: return
        val request = shadowOf(screen.get()).lastRequestedPermission?.takeIf { answered.add(it) } ?: return
        println("(asks for permission: ${request.requestedPermissions.joinToString()}; answer allow or deny)")
        screen.pause()
        prompt = { allow ->
            if (allow) grant(*request.requestedPermissions)
            // the system has answered: Android's Activity takes a new request from here on
            ReflectionHelpers.setField(screen.get(), "mHasCurrentPermissionsRequest", false)
            val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { result })
            screen.resume()
        }
    }

    private fun top(): Activity? = screens.lastOrNull()?.get()

    private fun open(intent: Intent) {
        screens.lastOrNull()?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        screens += Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * Starts what the app started (its own activities and services), destroys the services that
     * were stopped and closes what finished; a system screen or permission request waits for an answer.
     */
    private fun follow() {
        var changed = true
        while (changed) {
            changed = false
            shadowOf(app).nextStartedActivity?.let { intent ->
                changed = true
                // Robolectric logs each start in both lists; the for-result one keeps the request code
                val requestCode = shadowOf(app).nextStartedActivityForResult?.requestCode ?: -1
                val own = intent.resolveActivity(app.packageManager)?.takeIf { it.packageName == app.packageName }
                val change = setting(intent.action)
                when {
                    own != null -> open(intent.setComponent(own))
                    // the system's permission dialog, answered through permissionRequest()
                    intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS -> {}
                    change != null && prompt == null && screens.isNotEmpty() ->
                        systemScreen(intent, requestCode, intent.action == BluetoothAdapter.ACTION_REQUEST_ENABLE, change)
                    else -> println("(opens a system screen: ${intent.action})")
                }
            }
            shadowOf(app).nextStartedService?.let { intent ->
                changed = true
                val name = intent.component?.className ?: return@let
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(name) as Class<Service>
                if (services.none { type.isInstance(it.get()) }) {
                    services += Robolectric.buildService(type, intent).create().startCommand(0, 1)
                }
            }
            // Android destroys a service that the app stopped or that stopped itself
            val stopped = generateSequence { shadowOf(app).nextStoppedService }.mapNotNull { it.component?.className }.toSet()
            for (service in services.filter { it.get().javaClass.name in stopped || shadowOf(it.get()).isStoppedBySelf }) {
                changed = true
                services -= service
                service.destroy()
            }
            while (top()?.isFinishing == true) {
                changed = true
                screens.removeAt(screens.lastIndex).pause().stop().destroy()
                screens.lastOrNull()?.restart()?.resume()
            }
            idle()
        }
        if (prompt == null) permissionRequest()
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

    /** The top screen, then each notification that the app shows: its title, text and [actions]. */
    private fun show() {
        showScreen()
        for (notification in notifications()) {
            val extras = notification.extras
            println("notification: " + listOfNotNull(extras.getCharSequence(Notification.EXTRA_TITLE), extras.getCharSequence(Notification.EXTRA_TEXT))
                .plus(notification.actions?.map { "[${it.title}]" }.orEmpty()).joinToString("  "))
        }
    }

    private fun showScreen() {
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

    private fun find(target: String): View? {
        val views = visibleViews(window() ?: return null)
        return views.firstOrNull { idName(it) == target }
            ?: views.firstOrNull { (it as? TextView)?.text?.toString().equals(target, ignoreCase = true) }
    }

    /**
     * A user's tap on the view showing that text or having that id, scrolling a list to it first;
     * it reaches the nearest clickable view, or the list item that holds it.
     */
    private fun tap(target: String) {
        var view = find(target)
        for (direction in intArrayOf(1, -1)) for (step in 0 until 50) {
            if (view != null) break
            val list = visibleViews(window() ?: return).lastOrNull { it.canScrollVertically(direction) } ?: break
            if (list is AbsListView) list.scrollListBy(direction * list.height / 2) else list.scrollBy(0, direction * list.height / 2)
            idle()
            view = find(target)
        }
        view = view?.let { tapTarget(it) }
        val list = view?.parent as? AdapterView<*>
        when {
            view == null -> println("(nothing to tap: $target)")
            list != null -> list.getPositionForView(view).let { list.performItemClick(view, it, list.getItemIdAtPosition(it)) }
            else -> view.performClick()
        }
    }

    private fun tapTarget(view: View): View? {
        var at: View? = view
        while (at != null && at.parent !is AdapterView<*> && !(at.isClickable && at.isEnabled)) at = at.parent as? View
        return at
    }
}
