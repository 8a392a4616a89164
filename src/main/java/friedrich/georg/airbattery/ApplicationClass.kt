package friedrich.georg.airbattery

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.billing.BillingInitializer
import p7.DebugTree
import u8.AppLogger

internal class ApplicationClass : Application() {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun onCreate() {
        super.onCreate()
        BillingInitializer.initialize(this)

        val forest = DebugTree()
        // A tree cannot be planted into the root that forwards to it.
        if (forest === AppLogger.rootTree) {
            throw IllegalArgumentException("Cannot plant Timber into itself.")
        }
        // Adding to the list and rebuilding the array under the same lock keeps the forest array
        // equal to the list when threads plant at once.
        synchronized(
            AppLogger.trees
        ) {
            AppLogger.trees.add(forest)
            AppLogger.forest = AppLogger.trees.toTypedArray<AppLogger.Tree>()
        }

        // Bind the manager service
        val connection: ServiceConnection = ManagerConnection(this)
        val serviceIntent = Intent(this, ManagerService::class.java)
        // BIND_AUTO_CREATE starts the service if needed. BIND_IMPORTANT raises its priority to
        // match this app.
        val bindFlags = Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT
        bindService(serviceIntent, connection,  bindFlags)
    }


    /**
     * Connection to manager service to start the Bluetooth listener
     */
    internal class ManagerConnection(val application: ApplicationClass) : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val binder = service as ManagerService.ManagerBinder
        }

        override fun onServiceDisconnected(name: ComponentName?) {

            // Restart service
            val bindFlags = Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT
            // A fresh connection is bound on every disconnect, so the service is started again
            // after it dies.
            application.bindService(Intent(application, ManagerService::class.java), ManagerConnection(application),
                    bindFlags)

        }

    }
}
