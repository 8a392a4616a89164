/*
 * Bound service that, while it lives, listens for Bluetooth ACL connect and disconnect broadcasts.
 * onBind hands every client the same ManagerBinder. onCreate creates and registers an
 * AutostartReceiver, and onDestroy unregisters it, so the receiver is active exactly as long as
 * the service.
 */
package friedrich.georg.airbattery

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import friedrich.georg.airbattery.notification.AutostartReceiver
import timber.log.Timber

/**
 * The backend component of the manager
 */
class ManagerService : Service() {

    internal class ManagerBinder(service: ManagerService) : Binder()

    /**
     * Created once per service instance, so repeated binds share one binder.
     */
    internal val binder: ManagerBinder = ManagerBinder(this)

    lateinit var startReceiver: AutostartReceiver


    override fun onBind(intent: Intent?): IBinder {
        return binder
    }


    override fun onCreate() {
        super.onCreate()

        startReceiver = AutostartReceiver()
        Timber.tag("Bluetooth State").i("Register listeners")
        // Register status listener
        registerReceiver(startReceiver, IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        })
    }

    override fun onDestroy() {

        super.onDestroy()
        // startReceiver is assigned in onCreate, which runs before onDestroy, so this lateinit
        // read finds it set.
        unregisterReceiver(startReceiver)
    }
}
