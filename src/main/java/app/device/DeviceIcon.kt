/*
 * Maps a device's battery level and charging flag to a battery drawable; applyIcon shows it in an
 * ImageView with a red or dark green multiply tint.
 */
package app.device

import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.ImageView
import androidx.annotation.DrawableRes
import friedrich.georg.airbattery.R

@DrawableRes
fun iconResource(device: Device): Int = when {
    // While charging, levels under 30, over 100 or unknown (-1) fall to the charging-20 drawable.
    device.charging -> when (device.battery) { in 30..49  -> R.drawable.ic_battery_charging_30
                          in 50..59  -> R.drawable.ic_battery_charging_50
                          in 60..79  -> R.drawable.ic_battery_charging_60
                          in 80..89  -> R.drawable.ic_battery_charging_80
                          in 90..99  -> R.drawable.ic_battery_charging_90
                          100        -> R.drawable.ic_battery_full
                          else       -> R.drawable.ic_battery_charging_20 }
    else            -> when (device.battery) { in 15..29  -> R.drawable.ic_battery_20
                          in 30..49  -> R.drawable.ic_battery_30
                          in 50..59  -> R.drawable.ic_battery_50
                          in 60..79  -> R.drawable.ic_battery_60
                          in 80..89  -> R.drawable.ic_battery_80
                          in 90..99  -> R.drawable.ic_battery_90
                          // When not charging, levels under 15, over 100 or unknown (-1) show the
                          // alert drawable; 14 gives alert, 15 the 20 icon.
                          100        -> R.drawable.ic_battery_full
                          else       -> R.drawable.ic_battery_alert
                      }
}

fun applyIcon(view: ImageView, device: Device) {
    view.setImageResource(iconResource(device))
    // Red at 20 or below, so an unknown level of -1 is red too.
    view.setColorFilter(
        if (device.battery <= 20) 0xFFFF0000.toInt() else Color.parseColor("#006500"),
        PorterDuff.Mode.MULTIPLY
    )
}
