/*
 * Plays the stored timing pattern once, because repeat index -1 means no repeat; it does nothing
 * without a vibrator, and any exception is swallowed.
 */
package com.lornetra.Haptics.vibrateFactory;

import android.os.Vibrator;

public class VibrateWithDuration implements Vibrate {
  public final long[] pattern;

  public VibrateWithDuration(long[] pattern) {
    this.pattern = pattern;
  }

  @Override
  public final void vibrate(Vibrator vibrator) {

    try {
      if (vibrator.hasVibrator()) {
        vibrator.vibrate(pattern, -1);
      }
    } catch (Exception e) {
    }
  }
}
