/*
 * Lists supported headset models with unit count, type code and feature flags, maps each to its
 * images, and converts between a type and a string key built from its code.
 */
package app.device

import app.settings2.DeviceKeyMapper
import friedrich.georg.airbattery.R

enum class DeviceType(
    val count: Int,
    val code: Byte?,
    val hasCase: Boolean,
    val hasInEar: Boolean
) {
    AirPods(1, 0x02, false, true),
    AirPods2(2, 0x0F, false, true),
    AirPodsPro(2, 0x0E, false, true),
    PowerbeatsPro(2, 0x0B, false, false),

    /**
     * These single-unit models set hasCase, so DeviceSet reports only their left reading; their
     * image sits in the case slot.
     */
    BeatsX(1, 0x05, true, false),
    Powerbeats3(1, 0x03, true, false),
    BeatsSolo3(1, 0x06, true, false),
    BeatsStudio3(1, 0x09, true, false),
    Unknown(3, null, true, false);

    fun getImageResources(): ImageTriple = when (this) {
        AirPods, AirPods2 -> ImageTriple(R.drawable.ic_pods_left, R.drawable.ic_pods_case, R.drawable.ic_pods_right)
        AirPodsPro -> ImageTriple(R.drawable.ic_airpods_pro_left, R.drawable.ic_airpods_pro_case, R.drawable.ic_airpods_pro_right)
        PowerbeatsPro -> ImageTriple(R.drawable.ic_powerbeats_pro_left, R.drawable.ic_powerbeats_pro_case, R.drawable.ic_powerbeats_pro_right)
        BeatsX -> ImageTriple(case = R.drawable.ic_beatsx)
        Powerbeats3 -> ImageTriple(case = R.drawable.ic_powerbeats3)
        BeatsSolo3 -> ImageTriple(case = R.drawable.ic_beatssolo3)
        BeatsStudio3 -> ImageTriple(case = R.drawable.ic_beatsstudio3)
        Unknown -> ImageTriple()
    }

    companion object {
        /**
         * Unknown's null code is also a key, so byCode[null] gives Unknown.
         */
        val byCode = DeviceType.values().associateBy { it.code }
    }

    object DeviceTypeConverter : DeviceKeyMapper<DeviceType> {
        override fun toKey(v: DeviceType) = v.code.toString()
        /**
         * Unknown's key is the string "null", so it round-trips; any other unmatched key throws.
         */
        override fun fromKey(v: String) = DeviceType.values().firstOrNull { it.code.toString() == v }
            ?: throw RuntimeException("$v cannot be decoded. Device unknown")
    }
}
