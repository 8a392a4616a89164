package app.device

/**
 * Drawable resources for the left, case and right images of a device.
 *
 * Each value can be `null` where the device type has no such image.
 */
data class ImageTriple(
    val left: Int? = null,
    val case: Int? = null,
    val right: Int? = null
)
