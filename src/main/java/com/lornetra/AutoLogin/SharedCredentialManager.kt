/*
 * Stores and reads auth tokens on one device account through AccountManager, running each call on
 * the IO dispatcher. Every public call first finds or adds the account of the fixed type and name,
 * then sets, peeks or invalidates a token keyed by tokenType. Exceptions are swallowed, so callers
 * see no error and reads return null.
 */
package com.lornetra.AutoLogin

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Keep
object SharedCredentialManager {

    private const val SHARED_ACCOUNT_TYPE = "com.zepto.shared_account"
    private const val ACCOUNT_NAME = "Zepto"

    /** Returns the shared account, creating it if it doesn't exist yet */
    private suspend fun getOrCreateAccount(context: Context): Account =
        withContext(Dispatchers.IO) {
            val accountManager = AccountManager.get(context)
            val account = Account(ACCOUNT_NAME, SHARED_ACCOUNT_TYPE)

            // Only the name is compared; a match returns a freshly built Account, which equals the
            // stored one because Account equality uses name and type.
            val existing = accountManager.getAccountsByType(SHARED_ACCOUNT_TYPE)
            if (existing.any { it.name == ACCOUNT_NAME }) return@withContext account

            val extras = Bundle().apply {
                putString("created_by", context.packageName)
                putLong("created_at", System.currentTimeMillis())
            }
            // The Boolean result is ignored, so the same account is returned either way.
            accountManager.addAccountExplicitly(account, null, extras)
            return@withContext account
        }

    @Keep
    suspend fun cache(context: Context, tokenType: String, token: String): Unit =
        withContext(Dispatchers.IO) {
            try {
                val accountManager = AccountManager.get(context)
                val account = getOrCreateAccount(context)

                accountManager.setAuthToken(account, tokenType, token)
            } catch (_: Exception) {}
        }

    @Keep
    suspend fun clearCache(context: Context, tokenType: String): Unit =
        withContext(Dispatchers.IO) {
            try {
                val accountManager = AccountManager.get(context)
                // Reads the token first because invalidateAuthToken needs the token value, not its
                // tokenType; a null or empty value skips the call.
                val existing = getCached(context, tokenType)

                if (!existing.isNullOrEmpty()) {
                    accountManager.invalidateAuthToken(SHARED_ACCOUNT_TYPE, existing)
                }
            } catch (_: Exception) {}
        }

    @Keep
    suspend fun getCached(context: Context, tokenType: String): String? =
        withContext(Dispatchers.IO) {
            try {
                val accountManager = AccountManager.get(context)
                val account = getOrCreateAccount(context)
                // Gives null when no token is stored for this tokenType.
                accountManager.peekAuthToken(account, tokenType)
            } catch (_: Exception) {
                null
            }
        }
}
