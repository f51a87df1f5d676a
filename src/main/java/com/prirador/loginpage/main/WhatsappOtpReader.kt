/*
 * Public marker interface with no members for the Whatsapp OTP reader.
 */
package com.prirador.loginpage.main

interface WhatsappOtpReader
