package app.billing

import android.util.Base64
import java.io.IOException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's JSON against its signature with the store's RSA public key for this app.
 */
object PurchaseVerifier {
    /** The store's public key (base64, X.509). It is not part of this tree, so no purchase verifies. */
    private const val BASE64_PUBLIC_KEY = ""

    @Throws(IOException::class)
    fun verify(signedData: String, signature: String): Boolean {
        if (BASE64_PUBLIC_KEY.isEmpty() || signedData.isEmpty() || signature.isEmpty()) return false
        val key = try {
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)))
        } catch (e: InvalidKeySpecException) {
            throw IOException("Invalid key specification: $e")
        }
        val signatureBytes = try {
            Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        return Signature.getInstance("SHA1withRSA").run {
            initVerify(key)
            update(signedData.toByteArray())
            verify(signatureBytes)
        }
    }
}
