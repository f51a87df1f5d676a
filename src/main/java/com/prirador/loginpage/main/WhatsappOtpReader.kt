package com.prirador.loginpage.main

/**
 * Marker type with no members, implemented by the reader types.
 */
internal interface WhatsappOtpReader
