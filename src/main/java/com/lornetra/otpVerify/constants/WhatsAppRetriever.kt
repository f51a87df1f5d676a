/*
 * Declares an empty WhatsAppRetriever class with no members or behavior.
 */
package com.lornetra.otpVerify.constants

class WhatsAppRetriever
