/*
 * Hosts a screen whose creation, back presses and destruction are reported to one static
 * ActivityCallback whenever one is set. Because the callback is static, setting it replaces any
 * earlier one for every instance of this activity.
 */
package in.dortarix.hypersdkreact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class ProcessActivity extends AppCompatActivity {

    /**
     * Static, so it outlives any single activity; null means every event falls back to default
     * behaviour.
     */
    @Nullable
    private static ActivityCallback activityCallback = null;

    public static void setActivityCallback(@Nullable ActivityCallback cb) {
        activityCallback = cb;
    }

    @Override
    public void onBackPressed() {
        // A true result consumes the back press; with no callback or a false result, the default
        // handling runs.
        if (activityCallback == null || !activityCallback.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        Intent intent = getIntent();

        boolean useLightStatusBarTheme = intent.getBooleanExtra("statusBarLight", false);

        // A light status bar needs dark status bar icons to stay readable
        if (useLightStatusBarTheme) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Runs after the fade transition and status bar setup, so the callback receives an
        // activity whose window is already configured.
        if (activityCallback != null) activityCallback.onCreated(this);
    }

    @Override
    public void onDestroy() {
        // Called before super.onDestroy, while the activity has not yet finished its own teardown.
        if (activityCallback != null) activityCallback.resetActivity(this);
        super.onDestroy();
    }
}
