/*
 * Builds the remote configuration manager, seeded with defaults read from an asset and tagged with
 * device and shopping-app attributes. getConfigManager returns an existing instance if one is
 * registered. Otherwise it resolves the merchant id and stores it in the lpaconfig preferences,
 * then creates the manager with loadDefaultConfig's JSON. Last, it adds attributes for the OS, the
 * shopping app's version parts and this library's version.
 */
package com.amazon.android.apay.commonlibrary.commonlib.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.amazon.android.apay.commonlibrary.interfaces.model.ArcusConfigDefaults
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager
import org.json.JSONObject
import java.util.Scanner

class RemoteConfigHelper {

    companion object {

        fun getConfigManager(
            context: Context,
            passedMerchantId: String?
        ): RemoteConfigurationManager {

            // When an instance already exists the rest is skipped, so only the call that creates
            // the manager sets the attributes and saves the merchant id.
            val configManagerInstance = RemoteConfigurationManager.getInstance("arn:aws:remote-config:us-west-2:000000000000:appConfig:APP_CONFIG_ID_PLACEHOLDER")
            if (configManagerInstance != null)
                return configManagerInstance

            // The merchant id falls back to the saved value and then to "ALL"; it is written back
            // below, so a later call without an id reuses it.
            val merchantId = passedMerchantId ?: context.getSharedPreferences("lpaconfig", Context.MODE_PRIVATE).getString(
                "merchant_id", "ALL")!!

            val mShopInfo = SignatureVerifier.getMShopVersionInfo(context)
            val os = "Android"
            val osVersion = Build.VERSION.RELEASE
            val osSdkVersion = Build.VERSION.SDK_INT

            val appConfigRequestMetaData = ArcusConfigDefaults()

            val sharedPreferences = context.getSharedPreferences(
                "lpaconfig",
                Context.MODE_PRIVATE
            )
            val sharedPreferencesEditor: SharedPreferences.Editor = sharedPreferences.edit()
            sharedPreferencesEditor.putString("merchant_id", merchantId)
            sharedPreferencesEditor.apply()

            val configManager = RemoteConfigurationManager
                .forAppId(context, "arn:aws:remote-config:us-west-2:000000000000:appConfig:APP_CONFIG_ID_PLACEHOLDER")
                .withDefaultConfiguration(loadDefaultConfig(context, appConfigRequestMetaData))
                .createOrGet()

            // When the shopping app is absent, is_mshop is false and its version attributes are 0.
            configManager.openAttributes().addAttribute("is_mshop",mShopInfo.isMShop)
            configManager.openAttributes().addAttribute("merchant_id",merchantId)
            configManager.openAttributes().addAttribute("os",os)
            configManager.openAttributes().addAttribute("os_release_version",osVersion)
            configManager.openAttributes().addAttribute("os_sdk_version",osSdkVersion)
            configManager.openAttributes().addAttribute("mshop_major_version",mShopInfo.majorVersion)
            configManager.openAttributes().addAttribute("mshop_release_version",mShopInfo.releaseVersion)
            configManager.openAttributes().addAttribute("mshop_patch_version",mShopInfo.patchVersion)
            configManager.openAttributes().addAttribute("mshop_flavor_version",mShopInfo.flavorVersion)
            configManager.openAttributes().addAttribute("super_sdk_version", "L.1.3.8")

            return configManager
        }

        internal fun loadDefaultConfig(context: Context, appConfigRequestMetaData: ArcusConfigDefaults): JSONObject {
            var json = ""
            val inputStream = context.applicationContext.assets.open("defaultArcusConfig.json")
            // The \\A delimiter matches only at the start of the input, so next() returns the
            // whole file as one token, and use closes the stream. An empty file leaves json empty,
            // and JSONObject then throws.
            Scanner(inputStream, "UTF-8").useDelimiter("\\A").use { scanner ->
                if (scanner.hasNext()) {
                    json = scanner.next()
                }
            }

            return JSONObject(json)
        }

    }

}
