/*
 * Dialog button click listener, not a dismiss listener, that ignores every click.
 */
package friedrich.georg.airbattery.Settings

import android.content.DialogInterface

object NoOpDismissListener : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface?, which: Int) {}
}
