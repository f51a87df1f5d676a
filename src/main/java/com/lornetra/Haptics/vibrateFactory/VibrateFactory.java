/*
 * Fills a static lookup at class load, mapping exact, case-sensitive type names to Vibrate
 * objects. A name that is not in the map gives null from get.
 */
package com.lornetra.Haptics.vibrateFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The vibration played for each haptic type name that JavaScript sends; patterns are in
 * milliseconds, starting with the delay before the first pulse.
 */
public class VibrateFactory {
  public static final Map<String, Vibrate> vibrationsByType = new HashMap<>();

  static {
    // The three impact levels differ only in the second value: 20, 40 and 60.
    vibrationsByType.put("impactLight", new VibrateWithDuration(new long[] {0, 20}));
    vibrationsByType.put("impactMedium", new VibrateWithDuration(new long[] {0, 40}));
    vibrationsByType.put("impactHeavy", new VibrateWithDuration(new long[] {0, 60}));
    vibrationsByType.put("rigid", new VibrateWithDuration(new long[] {0, 30}));
    vibrationsByType.put("soft", new VibrateWithDuration(new long[] {0, 15}));
    vibrationsByType.put("notificationSuccess", new VibrateWithDuration(new long[] {0, 40, 60, 20}));
    vibrationsByType.put("notificationWarning", new VibrateWithDuration(new long[] {0, 20, 60, 40}));
    vibrationsByType.put("notificationError", new VibrateWithDuration(new long[] {0, 20, 40, 30, 40, 40}));
    // These last four are built from a single number through VibrateWithHapticConstant rather than
    // from a pattern; selection and keyboardTap share the value 10.
    vibrationsByType.put("selection", new VibrateWithHapticConstant(10));
    vibrationsByType.put("clockTick", new VibrateWithHapticConstant(5));
    vibrationsByType.put("keyboardTap", new VibrateWithHapticConstant(10));
    vibrationsByType.put("longPress", new VibrateWithHapticConstant(50));
  }
}
