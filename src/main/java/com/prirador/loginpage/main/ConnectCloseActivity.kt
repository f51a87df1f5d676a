/*
 * Activity that finishes itself as soon as it is created, so it never shows any UI.
 */
package com.prirador.loginpage.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ConnectCloseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
