package com.prirador.loginpage.util

internal class Utility {

    companion object {
        /**
         * Gates the Log.e calls tagged PRIRADOR_CON; false keeps them silent.
         */
        var debugEnabled: Boolean = false
    }
}
