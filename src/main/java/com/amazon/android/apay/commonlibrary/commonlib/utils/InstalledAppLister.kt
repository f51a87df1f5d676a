/*
 * Lists the activities that resolve an intent as package name, app label and version name, with
 * one entry for each resolved activity.
 */
package com.amazon.android.apay.commonlibrary.commonlib.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.amazon.android.apay.commonlibrary.interfaces.model.AppDetails

class InstalledAppLister {

    companion object{
        fun listResolvedApps(context: Activity,intent: Intent): ArrayList<AppDetails>{
            val appList = ArrayList<AppDetails>()
            // MATCH_DEFAULT_ONLY keeps only the activities that an implicit startActivity could
            // reach; if nothing matches, the list comes back empty.
            val resolveInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

            // A package with two matching activities is added twice, once for each entry.
            for (e in resolveInfoList){

                val appPackageName = e.activityInfo.packageName
                val currentPkg = context.packageManager.getPackageInfo(appPackageName, 0)
                val app = e.activityInfo.applicationInfo
                val appName = context.packageManager.getApplicationLabel(app).toString()
                val appVersion = currentPkg.versionName.toString()

                appList.add(AppDetails(appPackageName,appName,appVersion))
            }

            return appList

        }
    }



}
