/*
 * Passes the int to Vibrator.vibrate(long), so it is widened and used as a duration in
 * milliseconds; it does nothing without a vibrator, and errors are swallowed.
 */
package com.lornetra.Haptics.vibrateFactory;

import android.os.Vibrator;

public class VibrateWithHapticConstant implements Vibrate {
  public final int hapticConstant;

  public VibrateWithHapticConstant(int hapticConstant) {
    this.hapticConstant = hapticConstant;
  }

  @Override
  public final void vibrate(Vibrator vibrator) {

    try {
      if (vibrator.hasVibrator()) {
        vibrator.vibrate(hapticConstant);
      }
    } catch (Exception e) {
    }
  }
}
