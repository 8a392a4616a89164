package friedrich.georg.airbattery

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.billing.BillingInitializer
import timber.log.Timber

internal class ApplicationClass : Application() {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun onCreate() {
        super.onCreate()
        BillingInitializer.initialize(this)

        Timber.plant(Timber.DebugTree())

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
            // The old connection is released and a fresh one bound, so the service is started
            // again after it dies.
            application.unbindService(this)
            application.bindService(Intent(application, ManagerService::class.java), ManagerConnection(application),
                    bindFlags)

        }

    }
}
