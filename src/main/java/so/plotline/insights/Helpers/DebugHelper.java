/*
 * Logs the Plotline impression count under the Insights tag, and only when the instance's debug
 * flag is on.
 */
package so.plotline.insights.Helpers;

import android.util.Log;

import so.plotline.insights.Plotline;

public class DebugHelper {
    public static void update() {
        Plotline plotline = Plotline.getInstance();
        if (plotline.isDebugMode) {
            Log.d("Insights", "impressions: " + plotline.impressionCount);
        }
    }
}
