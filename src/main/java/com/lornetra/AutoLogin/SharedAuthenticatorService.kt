package com.lornetra.AutoLogin

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.annotation.Keep

/**
 * Service to handle authentication requests from the system. This service acts as an entry point for
 * our custom account authenticator.
 */

@Keep
class SharedAuthenticatorService : Service() {

  // Instance of our custom authenticator
  private val authenticator by lazy { createAuthenticator() }

  /**
   * Override of the onBind method. This method is called when another component wants to bind to this
   * service. In our case, it's likely the system's account manager trying to interact with our authenticator.
   *
   * @param intent The Intent that was used to bind to this service.
   * @return An IBinder instance that can be used to communicate with the authenticator.
   */
  override fun onBind(intent: Intent?): IBinder {
    // Return the binder from our authenticator
    return authenticator.iBinder
  }

  /**
   * Creates an instance of the account authenticator.
   *
   * This function is responsible for creating and returning a new instance of the
   * custom account authenticator used by the application. The account authenticator
   * handles the authentication and account management process.
   *
   * @return A new instance of SharedAccountAuthenticator
   */
  private fun createAuthenticator() = SharedAccountAuthenticator(this)
}
