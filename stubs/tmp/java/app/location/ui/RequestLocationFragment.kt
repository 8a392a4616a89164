// TEMPORARY: stands for another area's class until its real file compiles; deleted then.
package app.location.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

class RequestLocationFragment {
	object PermissionUtil {
		fun isCoarseLocationGranted(ctx: Context): Boolean =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
					|| ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
	}
}
