// TEMPORARY: stands for another area's class until its real file compiles; deleted then.
package app.location.ui

import android.bluetooth.BluetoothManager
import android.content.Context

class DeviceSelectionFragment {
	object BluetoothBatchingChecker {
		fun isBatchingSupported(ctx: Context): Boolean =
			(ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.isOffloadedScanBatchingSupported == true
	}
}
