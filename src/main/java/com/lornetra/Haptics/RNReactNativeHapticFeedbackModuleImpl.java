/*
 * Plays a named haptic effect when the device allows it, or always when the config asks to ignore
 * Android system settings. It first checks that a vibrator exists and that the ringer is not
 * silent, then looks up a Vibrate for the type string in VibrateFactory.vibrationsByType and hands
 * it the system Vibrator. Failures are passed to Utils.reportException instead of being thrown.
 */
package com.lornetra.Haptics;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.lornetra.Haptics.vibrateFactory.Vibrate;
import com.lornetra.Haptics.vibrateFactory.VibrateFactory;
import com.lornetra.Utils;

public class RNReactNativeHapticFeedbackModuleImpl {

  public static void performHapticFeedback(
    ReactApplicationContext context,
    ReadableMap config,
    String type
  ) {
    try {
      String hapticType = type;
      boolean ignoreAndroidSystemSettings = config.getBoolean("ignoreAndroidSystemSettings");
      boolean canPerformHapticFeedback = false;
      // The device check has its own try so that a failure here leaves canPerformHapticFeedback
      // false while ignoreAndroidSystemSettings can still force the vibration.
      try {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean canVibrate = vibrator != null && vibrator.hasVibrator();
        boolean soundOn = audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
        boolean vibrateMode = audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
        // Vibrate mode is itself a non-silent mode, so this is true when a vibrator exists and the
        // ringer mode is normal or vibrate.
        canPerformHapticFeedback = canVibrate && (soundOn || vibrateMode);
      } catch (Exception e) {
        Utils.reportException(e);
      }

      if (ignoreAndroidSystemSettings || canPerformHapticFeedback) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A type with no entry in the map gives null, and the call then does nothing.
        Vibrate flow = (Vibrate) VibrateFactory.vibrationsByType.get(hapticType);
        if(vibrator != null && flow != null) {
          flow.vibrate(vibrator);
        }
      }
    } catch (Exception exception) {
      Utils.reportException(exception);
    }
  }

}
