/*
 * Status values and the result key that CreateRoomUseCase writes into its connection JSON.
 */
package com.prirador.loginpage.util

class ConnectConstants {
    companion object {
        const val PARAM_ALTERNATE_IDS_V2_PRIRADOR_ID = "prirador_connect_id"
        const val STATUS_CONNECTED = "CONNECTED"
        const val STATUS_NOT_CONNECTED = "NOT_CONNECTED"
    }
}
