/*
 * Writes one string into the insights_preferences file. apply queues the disk write, so the call
 * returns immediately.
 */
package so.plotline.insights.Database;

import android.content.Context;

public class PreferenceStore {
    static final String NAME = "insights_preferences";

    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
