/*
 * Hybrid encryption: the text is encrypted with a fresh AES-256 key in GCM mode, and that key is
 * then encrypted with the RSA public key that PublicKeys holds for clientId. encryptData produces
 * the raw bytes and hands them to buildEncryptedPayload, which Base64-encodes them into a map and
 * adds clientId. A receiver needs every entry: it decrypts the session key with the matching RSA
 * private key, then uses it with the iv to decrypt the data. Each call makes a new key and IV, so
 * calls share only clientId.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.encryptor

import android.util.Base64
import com.amazon.android.apay.commonlibrary.instrumentationlib.constants.PublicKeys
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class HybridEncryptor(val clientId: String) {

    @Throws(Exception::class)
    fun encryptData(dataToBeEncrypted: String): MutableMap<String, String> {
        try {
            // Generate AES unique key (session key)
            val keyGenerator = KeyGenerator.getInstance("AES")
            // A 256-bit key gives 32 encoded bytes, which is what the RSA step encrypts.
            keyGenerator.init(256)
            val sessionKey = keyGenerator.generateKey()

            // Generate a new random IV for the encryption
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val secretKey: SecretKey = SecretKeySpec(sessionKey.encoded, "AES")
            // The IV length comes from the cipher's block size, 16 bytes for AES.
            val iv = ByteArray(cipher.blockSize)
            SecureRandom().nextBytes(iv)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
            // In GCM the returned bytes include the authentication tag after the encrypted text.
            val cipherText = cipher.doFinal(dataToBeEncrypted.toByteArray())
            val symmetricKey = sessionKey.encoded

            // Client Public Key which will be used to encrypt the session key
            val publicKey: String = PublicKeys.clientPublicKeys[clientId]!!

            // X509 encoded RSA Public key
            var keyFile = publicKey.toByteArray()
            // Get the public key
            keyFile = Base64.decode(keyFile, Base64.NO_WRAP)
            val keySpec = X509EncodedKeySpec(keyFile)
            val factory = KeyFactory.getInstance("RSA")
            val rsaPublicKey = factory.generatePublic(keySpec)
            val encryptedSessionKey: ByteArray
            // An RSA failure is wrapped here and wrapped again by the outer catch, so callers see
            // the RSA message as the cause of the AES message.
            try {
                val encryptRsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding")
                encryptRsaCipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey)
                encryptedSessionKey = encryptRsaCipher.doFinal(symmetricKey)
            } catch (ex: Exception) {
                throw Exception("Exception occured while encrypting session key using RSA encryption algorithm.", ex)
            }
            return buildEncryptedPayload(encryptedSessionKey, cipherText, iv)
        } catch (ex: Exception) {
            throw Exception("Exception occurred while encrypting data using AES encryption algorithm.", ex)
        }
    }

    /**
     * URL-safe, unpadded, unwrapped Base64; for example, a 16-byte IV encodes to 22 characters
     * instead of 24.
     */
    fun buildEncryptedPayload(encryptedSessionKey: ByteArray, cipherText: ByteArray, iv: ByteArray): MutableMap<String, String> {
        val _encryptedData = String(Base64.encode(cipherText, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE))
        val _iv = String(Base64.encode(iv, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE))
        val _encryptedSessionKey = String(Base64.encode(encryptedSessionKey, Base64.NO_WRAP or Base64.NO_PADDING or Base64.URL_SAFE))
        val payloadMap: MutableMap<String, String> = mutableMapOf()
        payloadMap[ENCRYPTED_DATA] = _encryptedData
        payloadMap[INITIALIZATION_VECTOR] = _iv
        payloadMap[ENCRYPTED_SESSION_KEY] = _encryptedSessionKey
        // clientId is sent unencrypted so the receiver can pick the private key that matches the
        // public key used.
        payloadMap["clientId"] = clientId
        return payloadMap
    }

    companion object {
        private const val ENCRYPTED_DATA: String = "encryptedData"
        private const val INITIALIZATION_VECTOR: String = "iv"
        private const val ENCRYPTED_SESSION_KEY: String = "encryptedSessionKey"
    }
}
