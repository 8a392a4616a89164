/*
 * Dialog button listener whose onClick ignores every click.
 */
package friedrich.georg.airbattery.Settings

import android.content.DialogInterface

object NoOpDialogClickListener : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface?, which: Int) {}
}
