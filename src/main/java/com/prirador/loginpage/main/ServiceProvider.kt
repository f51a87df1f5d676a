/*
 * Hands out the cellular network, SIM detail provider and Whatsapp OTP reader as concrete types,
 * and has a close() method whose effect is left to implementers.
 */
package com.prirador.loginpage.main

import com.prirador.loginpage.impl.PriradorCellularNetworkImpl
import com.prirador.loginpage.impl.WhatsappOtpReaderImpl
import com.prirador.tesseract.sim.SimDetailProvider

interface ServiceProvider {

    fun getCellularNetwork(): PriradorCellularNetworkImpl

    fun getSimDetailProvider(): SimDetailProvider

    fun getWhatsappOtpReader(): WhatsappOtpReaderImpl

    fun close()
}
