/*
 * Runnable that dismisses the splash through scheduleDismiss only if the dialog is still showing,
 * the held activity is neither finishing nor destroyed, and delayElapsed is already true.
 */
package com.lornetra.DynamicSplashScreen;

import android.app.Activity;
import android.app.Dialog;

class DismissIfDelayElapsed implements Runnable {

  public final Activity activity;

  public DismissIfDelayElapsed(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Dialog splashDialog = DynamicSplashScreen.splashDialog;
    if (splashDialog != null && splashDialog.isShowing()) {
      boolean destroyed = activity.isDestroyed();
      if (DynamicSplashScreen.isActivityUsable(activity) && !destroyed && DynamicSplashScreen.delayElapsed) {
        DynamicSplashScreen.scheduleDismiss();
      }
    }
  }
}
