/*
 * Each read of codeVerifier makes a new random value, so a caller must read it once and keep that
 * same string for generateCodeChallenge and later use.
 */
package `in`.dortarix.hyperapay

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * PKCE helpers: a fresh code verifier on each read, and its S256 challenge.
 */
object APayUtils {
    @JvmStatic
    val codeVerifier: String
        get() {
            // 32 random bytes give a 43-character unpadded, URL-safe verifier.
            val bytes = ByteArray(32)
            SecureRandom().nextBytes(bytes)
            return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }

    @JvmStatic
    fun generateCodeChallenge(codeVerifier: String): String {
        // The verifier's ASCII bytes are hashed and encoded like the verifier, so the challenge is
        // also 43 characters.
        val digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII))
        return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }
}
