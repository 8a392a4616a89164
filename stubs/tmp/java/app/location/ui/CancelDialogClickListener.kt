// TEMPORARY: stands for another area's class until its real file compiles; deleted then.
package app.location.ui

import android.content.Context
import android.content.DialogInterface

class CancelDialogClickListener(val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.cancel()
}
