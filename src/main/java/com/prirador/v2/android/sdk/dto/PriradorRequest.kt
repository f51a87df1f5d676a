/*
 * Collects OTP and phone details for one request through setters and turns them into the shapes
 * sent elsewhere. Module code can read fields such as mobile and extras, but only the setters
 * change them. toMap gives a flat string map, toJson gives the request body with the channel that
 * PriradorSDK derives, and the check methods test for a missing OTP or a malformed phone.
 */
package com.prirador.v2.android.sdk.dto

import com.prirador.v2.android.sdk.main.PriradorSDK
import org.json.JSONObject

class PriradorRequest{
    private var otp: String? = null
    internal var mobile: String? = null
        private set
    private var countryCode: String? = null
    internal var expiry: String? = null
        private set
    internal var otpLength: String? = null
        private set
    internal var deliveryChannel: String? = null
        private set
    internal var extras: Map<String, String>? = null
        private set
    private var templateId: String? = null
    fun setOtp(otp: String) {
        this.otp = otp
    }

    fun setTemplateId(templateId: String) {
        this.templateId = templateId
    }

    fun setPhone(number: String, countryCode: String) {
        this.mobile = number
        this.countryCode = countryCode
    }

    fun setExpiry(expiry: String) {
        this.expiry = expiry
    }

    fun setExtras(extras: Map<String, String>) {
        this.extras = extras
    }

    fun setOtpLength(otpLength: String){
        this.otpLength = otpLength
    }

    fun setDeliveryChannel(deliveryChannel: String){
        this.deliveryChannel = deliveryChannel
    }

    /**
     * A missing OTP becomes an empty string; the phone keys appear only when mobile is set, and
     * value joins the code without '+' to the number, so "+44" and "7000" give "447000".
     */
    fun toMap(): HashMap<String?, String?>{
        val map = HashMap<String?, String?>()
        map["otp"] = otp ?: ""
        mobile?.let {
            map["mobile"] = it
            map["selectedCountryCode"] = countryCode?.removePrefix("+") ?: ""
            map["value"] = "${countryCode?.removePrefix("+") ?: ""}$it"
        }
        return map
    }

    fun hasNoOtp(): Boolean {
        return otp == null
    }

    fun isPhoneSet(): Boolean {
        return mobile != null && countryCode != null
    }

    /**
     * After trimming and dropping a leading '+' from the code, both parts must be digits totalling
     * 8 to 15 and not all zeros; "+1" with "5550100" gives 1 + 7 = 8 digits and passes.
     */
    fun isValidPhone(): Boolean{
        if(mobile.isNullOrBlank() || countryCode.isNullOrBlank()) return false
        val cleanedCode = countryCode!!.removePrefix("+").trim()
        val cleanedMobile = mobile!!.trim()
        if (cleanedCode.isEmpty() || cleanedMobile.isEmpty()) return false
        if (!cleanedCode.all { it.isDigit() } || !cleanedMobile.all { it.isDigit() }) return false
        val totalLength = cleanedCode.length + cleanedMobile.length
        if (totalLength !in 8..15) return false
        if ((cleanedCode + cleanedMobile).all { it == '0' }) return false
        return true
    }

    fun toJson() : JSONObject{
        val obj = JSONObject()
        obj.put("countryCode",countryCode)
        obj.put("mobile",countryCode?.removePrefix("+") +mobile)
        obj.put("identifierType","MOBILE")
        obj.put("type","INPUT")
        obj.put("channel", PriradorSDK.channel)
        // Optional fields are added only when set, and templateId goes out under the key tid.
        otp?.let{obj.put("otp",otp)}
        otpLength?.let{obj.put("otpLength",otpLength)}
        expiry?.let{obj.put("expiry",expiry)}
        deliveryChannel?.let{obj.put("deliveryChannel",deliveryChannel)}
        templateId?.let{obj.put("tid",templateId)}
        return obj
    }

    companion object
}
