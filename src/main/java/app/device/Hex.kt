package app.device

/** Upper-case hex of the bytes, two digits each: [0x0A, 0xFF] gives "0AFF". */
fun ByteArray.hex(): String {
    val buffer = StringBuilder(size * 2)
    for (byte in this) {
        val value = byte.toInt()
        buffer.append(HEX_DIGITS[(value and 0xf0) ushr 4])
        buffer.append(HEX_DIGITS[value and 0xf])
    }
    return buffer.toString()
}
