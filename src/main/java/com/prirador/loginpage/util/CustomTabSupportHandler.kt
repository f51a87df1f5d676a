/*
 * Picks which browser package should open Custom Tabs. The init block first tries the default
 * provider. If that is missing or on unsupportedBrowsers, it queries every app handling an https
 * VIEW intent and keeps those that expose the Custom Tabs service. It then orders the installed
 * ones by preferredBrowsers. Results are left in the three public fields.
 */
package com.prirador.loginpage.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsService

class CustomTabSupportHandler(applicationContext: Context) {
    var customTabPackage: String
    /**
     * Set true only when the default provider is accepted; the fallback path leaves it false.
     */
    var customTabAvailable: Boolean
    /**
     * Filled only on the fallback path; it stays empty when the default provider is used.
     */
    var installedPackages : List<String>

    init {
        customTabPackage = ""
        customTabAvailable = false
        installedPackages = emptyList()

        // Check if active custom tab is supported
        val customTabsPackage = CustomTabsClient.getPackageName(applicationContext, null)

        // Use the default custom tab provider unless it is an unsupported browser
        if (customTabsPackage != null && !unsupportedBrowsers.contains(customTabsPackage)){
            customTabPackage = customTabsPackage
            customTabAvailable = true
        } else {
            val pm = applicationContext.packageManager
            // The address only serves to find apps that handle web links.
            val uri = Uri.parse("https://sample-site.example")
            val intent = Intent(Intent.ACTION_VIEW, uri)

            // Get all apps that can handle VIEW intents.
            val resolvedActivityList: List<ResolveInfo> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later, MATCH_ALL also returns handlers that are not defaults.
                pm.queryIntentActivities(intent, PackageManager.MATCH_ALL)
            } else
                pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

            val chromeTabPackages: MutableList<String> = ArrayList()

            for (info in resolvedActivityList) {
                // A package counts as Custom Tabs capable when a service for
                // ACTION_CUSTOM_TABS_CONNECTION resolves inside it.
                val serviceIntent = Intent()
                serviceIntent.action = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
                serviceIntent.setPackage(info.activityInfo.packageName)

                val packageName = info.activityInfo.packageName

                // Check if it supports Custom Tabs
                if (packageName != null && pm.resolveService(serviceIntent, 0) != null && !unsupportedBrowsers.contains(packageName)) {
                    chromeTabPackages.add(info.activityInfo.packageName)
                }
            }

            if (chromeTabPackages.isNotEmpty()) {
                val packages = chromeTabPackages.filter { InstallUtils.isPackageInstalled(pm, it) }
                // Unknown browsers get Int.MAX_VALUE and sortedBy is stable, so [brave, other,
                // chrome] becomes [chrome, brave, other].
                installedPackages = if (packages.isEmpty()) packages else packages.sortedBy { preferredBrowsers.indexOf(it).takeIf { it >= 0 } ?: Int.MAX_VALUE }
                if (installedPackages.isNotEmpty()) {
                    for (pkg in installedPackages) {
                    }
                }
            } else installedPackages = chromeTabPackages
        }

    }

    /**
     * Both lists hold package names. The order of preferredBrowsers is the sort priority, earliest
     * first.
     */
    companion object {

        // Define preferred browsers in order
        val preferredBrowsers = listOf(
            "com.android.chrome",       // Google Chrome (highest priority)
            "com.sec.android.app.sbrowser",  // Samsung Internet
            "com.microsoft.emmx",       // Microsoft Edge
            "com.brave.browser"         // Brave Browser
        )
        // Define browsers that do not support custom tab
        val unsupportedBrowsers = listOf(
            "org.mozilla.firefox",
            "com.opera.mini.native",
            "com.UCMobile.intl",
            "com.duckduckgo.mobile.android",
        )
    }

}
