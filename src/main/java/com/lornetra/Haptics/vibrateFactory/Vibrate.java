/*
 * One vibration effect, played on the Vibrator passed to vibrate.
 */
package com.lornetra.Haptics.vibrateFactory;

import android.os.Vibrator;

public interface Vibrate {
  void vibrate(Vibrator vibrator);
}
