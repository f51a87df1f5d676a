package com.amazon.apay.instrumentation.encryptor

import android.util.Base64
import com.amazon.apay.instrumentation.constants.ClientPublicKeys
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Payload Encrypter
 * Contains methods to encrypt data using AES encryption algorithm
 * Generated session keys are encrypted using RSA public key
 * @constructor Provides a Payload Encrypter object
 */
internal class PayloadEncryptor(private val clientId: String) {

    /**
     * Encrypt data using AES algorithm
     * Encrypted data, encrypted session key and IV are Base64 encoded to produce request body
     * @param dataToBeEncrypted data to be encrypted
     * @return request body in a map format - 'encryptedData', 'iv', 'encryptedSessionKey', 'clientId'
     * @throws Exception
     */
    fun encrypt(dataToBeEncrypted: String) : Map<String, String>{
        // Any failure, including the RSA step and an unknown client ID, reaches the caller wrapped
        // in this outer exception.
        try{
            val sessionKeyGenerator = KeyGenerator.getInstance(ALGORITHM_AES)
            // A fresh 256-bit AES session key is made for every call, so no two payloads share a
            // key.
            sessionKeyGenerator.init(256)
            val sessionKey = sessionKeyGenerator.generateKey()

            val cipher = Cipher.getInstance(ALGORITHM_AES_GCM_ENCRYPTION)
            val secretKeySpec = SecretKeySpec(sessionKey.encoded, ALGORITHM_AES)
            // The IV length follows the cipher's block size, 16 bytes for AES. It is random for
            // each call and is sent alongside the data so the receiver can decrypt.
            val iv = ByteArray(cipher.blockSize)
            val rng = SecureRandom()
            rng.nextBytes(iv)
            val dataIvSpec = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, dataIvSpec)
            // In GCM mode the authentication tag is appended to the ciphertext, so cipherText is
            // longer than the input.
            val cipherText = cipher.doFinal(dataToBeEncrypted.toByteArray())

            val keyData = sessionKey.encoded
            // A client ID with no entry in ClientPublicKeys throws here.
            val publicKey = ClientPublicKeys.publicKeys[clientId]!!
            val decoded = publicKey.toByteArray()
            val decodedBytes = Base64.decode(decoded, Base64.NO_WRAP)
            val x509KeySpec = X509EncodedKeySpec(decodedBytes)
            val keyFactory = KeyFactory.getInstance("RSA")
            val pubKey = keyFactory.generatePublic(x509KeySpec)
            val encryptedSessionKey: ByteArray
            try {
                // The receiver must unwrap with the same OAEP SHA-1/MGF1 padding, or the session
                // key cannot be recovered.
                val encryptionCipher = Cipher.getInstance(RSA_ECB_OAEP_WITH_SHA_1_AND_MGF_1_PADDING)
                encryptionCipher.init(Cipher.ENCRYPT_MODE, pubKey)
                encryptedSessionKey = encryptionCipher.doFinal(keyData)
            } catch (e: Exception) {
                throw Exception("Exception occured while encrypting session key using RSA encryption algorithm.", e)
            }
            // All three byte arrays are sent in URL-safe Base64 without padding or line breaks, so
            // the receiver must decode them in that form.
            return buildRequestBody(encryptedSessionKey = encryptedSessionKey, cipherText = cipherText, iv = iv)
        }catch (e: Exception){
            throw Exception("Exception occured while encrypting data using AES encryption algorithm.", e)
        }
    }

    /**
     * Build request body with Base64 encoded encrypted data, iv and encrypted session key
     * @param encryptedSessionKey encrypted session key
     * @param iv AES encryption IV
     */
    fun buildRequestBody(encryptedSessionKey: ByteArray, cipherText: ByteArray, iv: ByteArray) = mapOf(
        "encryptedData" to Base64.encodeToString(cipherText, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).toString(),
        "iv" to Base64.encodeToString(iv, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).toString(),
        "encryptedSessionKey" to Base64.encodeToString(encryptedSessionKey, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP).toString(),
        "clientId" to clientId
    )

    private companion object {
        private const val RSA_ECB_OAEP_WITH_SHA_1_AND_MGF_1_PADDING = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"
        private const val ALGORITHM_AES = "AES"
        private const val ALGORITHM_AES_GCM_ENCRYPTION = "AES/GCM/NoPadding"
    }
}
