package com.amazon.android.apay.commonlibrary.browsinglib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.android.apay.commonlibrary.R;
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.exception.ApayUncaughtExceptionHandler;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

import java.util.UUID;

/**
 * Activity used by the Pay SDK to launch the pay URL in Chrome custom tabs or an external browser
 * and pass the result, or an error object on failure, back to the calling app.
 */


public class BrowsingActivity extends AppCompatActivity {

    public BrowsingRequest browsingRequest;
    public String stitchingId;
    public ApayUncaughtExceptionHandler exceptionHandler;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // Below API 28 the opaque theme is applied, and it must be set before super.onCreate
            // to take effect.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                this.setTheme(R.style.AppTheme_Opaque);
            }

            super.onCreate(savedInstanceState);
            //Set exceptionHandler
            exceptionHandler = new ApayUncaughtExceptionHandler(this, "UNKNOWN");
            // Replaces the process-wide handler; onDestroy puts the previous one back.
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

            this.setContentView(R.layout.browsing_activity);

            //Extract stitchingId from saved state or intent, else generate a new one
            if (savedInstanceState != null) {
                stitchingId = savedInstanceState.getString("stitchingId");
            } else if (this.getIntent().getExtras() != null) {
                stitchingId = this.getIntent().getStringExtra("stitchingId");
            } else {
                stitchingId = UUID.randomUUID().toString();
            }

            //This is the first time the activity is created by the OS
            //Rebuild the request from the intent extras while activity creation from 3p
            if (savedInstanceState == null) {
                Bundle intentExtras = this.getIntent().getExtras();
                if (intentExtras != null) {
                    restoreRequest(intentExtras);
                } else {
                    // Without extras there is no request to open, so the activity ends with a
                    // cancel result.
                    finishWithError("IntentExtrasNotFound", "Invalid Request : Intent Extras not passed from 3p App");
                    return;
                }
            } else {
                // Rebuild the request while savedInstanceState from OS upon rotation, low memory kills etc
                restoreRequest(savedInstanceState);
            }
            InstrumentUtil.addMetricEvent("OnCreateCalled", "BrowsingActivity", stitchingId);
        } catch (Exception exception) {
            // Any failure during setup ends the activity with a PAYMENT_ERROR result instead of
            // crashing.
            finishWithError("OnCreateFailed", exception.toString());
        }
    }

    /**
     * Restores {@link BrowsingRequest}.
     */
    public final void restoreRequest(Bundle bundle) {
        // A null request means the state could not be read, and the activity finishes with an
        // error.
        browsingRequest = bundle.getParcelable("BrowsingActivityRequest");
        if (browsingRequest == null) {
            InstrumentUtil.addMetricEvent("ExtractStateFailed", "BrowsingActivity", stitchingId);
            finishWithError("ExtractStateFailed", "BrowsingRequestExtractionFailed");
            return;
        }
        exceptionHandler.setStitchingId(stitchingId);
        InstrumentUtil.addMetricEvent("ExtractStateSuccess", "BrowsingActivity", stitchingId);
    }

    /**
     * Terminates browsing with errors.
     */
    public final void finishWithError(String metricName, String errorMsg) {
        InstrumentUtil.addMetricEvent(metricName, "BrowsingActivity", stitchingId);
        // The error travels back to the caller in the "ERROR" extra of the result intent.
        this.setResult(Activity.RESULT_CANCELED, errorResultIntent(new AmazonPayError("PAYMENT_ERROR", errorMsg)));
        this.finish();
    }

    @Override
    public final void onDestroy() {
        try {
            super.onDestroy();
            // Uses the intent's stitching id, not the field, and a fresh random id when there are
            // no extras.
            InstrumentUtil.addMetricEvent("OnDestroyCalled", "BrowsingActivity", (this.getIntent().getExtras() != null) ?
                    this.getIntent().getStringExtra("stitchingId") :
                    UUID.randomUUID().toString());

            Thread.UncaughtExceptionHandler prevDefaultHandler = exceptionHandler.getPrevDefaultExceptionHandler();
            // Must run before tearDown and the null assignment, which drop the only route to the
            // previous handler.
            Thread.setDefaultUncaughtExceptionHandler(prevDefaultHandler);//set back to prev exceptionHandler
            exceptionHandler.tearDown();
            exceptionHandler = null;
        } catch (Exception exception) {
            finishWithError("OnDestroyFailed", exception.toString());
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            setIntent(intent);
            // Marks that the browser returned through a new intent, so the next onResume does not
            // treat it as a cancel.
            browsingRequest.setIsNewIntentCalled(true);
            InstrumentUtil.addMetricEvent("OnNewIntentCalled", "BrowsingActivity", stitchingId);
        } catch (Exception exception) {
            finishWithError("OnNewIntentFailed", exception.toString());
        }
    }

    /**
     * Invokes the appropriate browsing strategy (CCT/fallback external browser)to launch the url and
     * passes the response back to 3p caller.
     */
    @Override
    public final void onResume() {
        try {
            super.onResume();
            // The first resume launches the browser; later resumes mean the user came back from
            // it.
            if (!browsingRequest.isBrowserLaunched()) {
                InstrumentUtil.addMetricEvent("BrowsingInitiated", "BrowsingActivity", stitchingId);
                // The launch runs 100 ms later on the main looper rather than straight from
                // onResume.
                new Handler(Looper.getMainLooper()).postDelayed(new BrowsingTask(this, 0), 100);
                browsingRequest.setIsBrowserLaunched(true);
            } else {
                Intent intent = this.getIntent();
                // Redirect data in the intent means success, and the URI is returned under
                // "SUCCESS".
                if (intent.getData() != null) {
                    InstrumentUtil.addMetricEvent("BrowserRedirectSuccess", "BrowsingActivity", stitchingId);
                    intent.putExtra("SUCCESS", getIntent().getData());
                    this.setResult(Activity.RESULT_OK, intent);
                    this.finish();
                } else if (!browsingRequest.isNewIntentCalled()) {
                    InstrumentUtil.addMetricEvent("BrowsingCanceled", "BrowsingActivity", stitchingId);
                    runOnUiThread(new BrowsingTask(this, 1));
                }
            }
        } catch (Exception exception) {
            finishWithError("OnResumeFailed", exception.toString());
        }
    }

    public static Intent errorResultIntent(AmazonPayError error) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ERROR", error);
        return new Intent().putExtras(bundle);
    }

    /**
     * Store the BrowsingRequest in the bundle.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so restoreRequest can rebuild the request, with its launched and new-intent flags, after
        // recreation.
        bundle.putParcelable("BrowsingActivityRequest", browsingRequest);
    }
}
