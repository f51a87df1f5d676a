package com.lornetra.AutoLogin

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep

/**
 * Custom account authenticator for our app. This class defines how our app interacts with the
 * system's account manager for authentication purposes.
 */
@Keep
class SharedAccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

  /**
   * Creates a bundle for adding a new account. This method is part of the AccountAuthenticator interface
   * and allows our app to customize the account addition process.
   *
   * @param response Used to set the result of the account addition operation.
   * @param accountType The type of account being added.
   * @param authTokenType The type of authentication token required.
   * @param requiredFeatures Optional features required by the account.
   * @param options Additional options provided for the account addition.
   * @return A Bundle containing information about the newly added account.
   */
  @Keep
  override fun addAccount(
      response: AccountAuthenticatorResponse?,
      accountType: String?,
      authTokenType: String?,
      requiredFeatures: Array<String?>?,
      options: Bundle?
  ): Bundle {
    // Create a Bundle containing the account details
    val bundle = Bundle()
    // The bundle only reports an account name and type to the caller; no account is registered by
    // this method.
    bundle.putString(AccountManager.KEY_ACCOUNT_NAME, "Acmemart")
    // ACCOUNT_TYPE ties the result to this authenticator's account type; it must match the type
    // other code uses to look up the account.
    bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE)
    return bundle
  }

  /**
   * Edits the properties of an existing account. This method is part of the AccountAuthenticator interface
   * but is not implemented, and throws an UnsupportedOperationException.
   *
   * @param response Used to set the result of the operation.
   * @param accountType The type of the account.
   * @return A Bundle with the result of the operation.
   */
  @Keep
  override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle {
    // Editing properties is unsupported; the exception reaches whoever invoked the operation.
    throw UnsupportedOperationException()
  }

  /**
   * Gets an authentication token for the specified account. This method is part of the AccountAuthenticator
   * interface but is not implemented, and throws a NetworkErrorException.
   *
   * @param response Used to set the result of the operation.
   * @param account The account for which to get the token.
   * @param authTokenType The type of authentication token required.
   * @param options Additional options.
   * @return A Bundle with the authentication token information.
   */
  @Throws(NetworkErrorException::class)
  override fun getAuthToken(
      response: AccountAuthenticatorResponse?,
      account: Account?,
      authTokenType: String?,
      options: Bundle?
  ): Bundle {
    // NetworkErrorException is the checked exception the base method declares, so every token
    // request fails here whatever the account or token type.
    throw NetworkErrorException("Not implemented")
  }

  /**
   * Checks if the account has specific features. This method is part of the AccountAuthenticator
   * interface; no features are supported, so the result is always false.
   *
   * @param response Used to set the result of the operation.
   * @param account The account to check for features.
   * @param features The features to check for.
   * @return A Bundle with the result of the operation.
   */
  override fun hasFeatures(
      response: AccountAuthenticatorResponse?,
      account: Account?,
      features: Array<String?>?
  ): Bundle {
    // Report that no features are supported
    val bundle = Bundle()
    // The result is false for any account and any requested features, including an empty list.
    bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
    // The bundle holds only KEY_BOOLEAN_RESULT; no error keys are set.
    return bundle
  }

  /**
   * Updates the credentials for an existing account. This method is part of the AccountAuthenticator
   * interface but is not implemented, and throws an UnsupportedOperationException.
   *
   * @param response Used to set the result of the operation.
   * @param account The account to update credentials for.
   * @param authTokenType The type of authentication token required.
   * @param options Additional options.
   * @return A Bundle with the result of the operation.
   */
  override fun updateCredentials(
      response: AccountAuthenticatorResponse?,
      account: Account?,
      authTokenType: String?,
      options: Bundle?
  ): Bundle {
    // Updating credentials is unsupported and always throws, whatever the arguments.
    throw UnsupportedOperationException()
  }

  /**
   * Always returns null, whatever the account or options.
   */
  override fun confirmCredentials(
      response: AccountAuthenticatorResponse?,
      account: Account?,
      options: Bundle?
  ): Bundle? = null

  /**
   * No label is given for any token type, so callers get null.
   */
  override fun getAuthTokenLabel(authTokenType: String?): String? = null

  /**
   * ACCOUNT_TYPE is private, so other classes cannot reference this constant and must repeat the
   * same string.
   */
  companion object {

    // Define the account type for your app
    private const val ACCOUNT_TYPE = "com.zepto.shared_account"
  }
}
