/*
 * Runs an authorization-code sign-in with a PKCE challenge in a custom browser tab and returns the
 * outcome to the calling activity through setResult. onCreate restores an AuthRequestState from
 * the saved bundle or the launch intent. The first onResume starts authorization, and later
 * resumes handle the redirect or parse an "authResponse" extra. Each outcome, whether from SDK
 * callbacks, the cancel button, back press or AuthStepTask, goes through finishWithResult with
 * AUTH_STATUS GRANTED, DENIED or FAILURE, or through finishWithError. Flags on authState are
 * shared by lifecycle methods, callbacks and tasks, so a callback arriving after the user
 * cancelled or pressed back is only logged.
 */
package com.amazon.identity.auth.apay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import auth.AuthRequestState;

import com.amazon.android.apay.commonlibrary.commonlib.exception.ApayUncaughtExceptionHandler;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.Constants;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.authorization.AuthorizationResponseParser;
import com.amazon.identity.auth.device.authorization.InternalAuthManager;
import com.amazon.identity.auth.device.authorization.R;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class AuthActivity extends AppCompatActivity {

    /**
     * Static, so the tab intent built by the latest startAuthorization call is shared by every
     * instance of this activity.
     */
    public static CustomTabsIntent customTabsIntent;
    /**
     * Null until startAuthorization runs in this instance; onResume uses that to choose between
     * forwarding the resume to it and reading an "authResponse" extra instead.
     */
    public RequestContext requestContext;
    /**
     * Tags every metric event and is passed to the exception handler and finishWithResult;
     * restoreState overwrites it from the bundle it reads.
     */
    public String stitchingId;
    /**
     * Created on the constructing thread's looper; the two cancel tasks are posted here so onStop
     * and onDestroy can remove them.
     */
    public final Handler handler = new Handler();
    /**
     * Saved under "AuthRequest" in onSaveInstanceState and read back by restoreState; it is null
     * before restoreState succeeds and after onDestroy.
     */
    public AuthRequestState authState;
    /**
     * Step 1: posted 12 s before authorization starts and removed by onStop, so the cancel button
     * only appears if the activity stays in the foreground that long.
     */
    public AuthStepTask delayedCancelTask;
    /**
     * Step 0: posted for 6 s when the activity resumes after a stop without any new intent having
     * arrived.
     */
    public AuthStepTask showCancelTask;
    /**
     * Installed as the process-wide default handler in onCreate; onDestroy restores the previous
     * one.
     */
    public ApayUncaughtExceptionHandler exceptionHandler;

    /**
     * Two fixed scopes always come first, then each name from the list in order, with no
     * de-duplication; a null or empty list yields just the two, and ["a", "b"] yields four. A
     * non-String element throws ClassCastException, which startAuthorization's catch turns into
     * AUTH_FAILURE.
     */
    public static Scope[] buildScopes(List list) {
        List arrayList = new ArrayList();
        arrayList.add(ScopeFactory.scopeNamed("payments::conduct_silentpay"));
        arrayList.add(ScopeFactory.scopeNamed("profile:user_id"));
        if (list != null && !list.isEmpty()) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                arrayList.add(ScopeFactory.scopeNamed((String) it.next()));
            }
        }
        return (Scope[]) arrayList.toArray(new Scope[arrayList.size()]);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            // The theme must be set before super.onCreate builds the window, and is only applied
            // below Android P.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                setTheme(R.style.AppTheme_Opaque);
            }
            super.onCreate(bundle);
            Bundle extras = getIntent().getExtras();
            // stitchingId comes from the saved bundle, else from the intent extra (null if that
            // key is absent), else from a fresh random UUID.
            if (bundle != null) {
                this.stitchingId = bundle.getString("stitchingId");
            } else if (getIntent().getExtras() != null) {
                this.stitchingId = getIntent().getStringExtra("stitchingId");
            } else {
                this.stitchingId = UUID.randomUUID().toString();
            }
            // Without intent extras the request is rejected before the exception handler is
            // installed, even when a saved bundle exists.
            if (extras == null) {
                finishWithError("INVALID_REQUEST", "Invalid request");
                return;
            }
            this.exceptionHandler = new ApayUncaughtExceptionHandler(this, this.stitchingId);
            Thread.setDefaultUncaughtExceptionHandler(this.exceptionHandler);
            // The launch extras are used on a first start or when the saved bundle is empty;
            // otherwise the saved bundle carries the flags updated by earlier lifecycle calls,
            // such as authorizationStarted.
            if (bundle == null || bundle.isEmpty()) {
                restoreState(getIntent().getExtras());
            } else {
                restoreState(bundle);
            }
            setContentView(R.layout.activity_browser_apay);
            ((TextView) findViewById(R.id.loading_text)).setText(R.string.processing_text);
            // Only created here; onResume decides whether and when to post them.
            this.showCancelTask = new AuthStepTask(this, 0);
            this.delayedCancelTask = new AuthStepTask(this, 1);
            InstrumentUtil.addMetricEvent("OnCreateCalled", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", this.stitchingId);
        } catch (Exception e) {
            finishWithError("OnCreateFailed", e.toString());
        }
    }

    /**
     * Setting cancelled first makes any SDK callback that arrives later be logged as a false
     * result instead of overriding this one. Hiding the button stops a second click, and the
     * result is DENIED with RESULT_OK.
     */
    public void onCancelBtnClick(View view) {
        try {
            this.authState.cancelled = true;
            InstrumentUtil.addMetricEvent("CancelBtnClick", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
            findViewById(R.id.cancelBtn).setVisibility(View.INVISIBLE);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("AUTH_STATUS", "DENIED");
            intent.putExtras(bundle);
            finishWithResult(RESULT_OK, this.stitchingId, intent);
        } catch (Exception e) {
            finishWithError("CancelButtonFailed", e.toString());
        }
    }

    public final void onAuthSuccess(AuthorizeResult authorizeResult) {
        new StringBuilder("LWAAuthorizeListener:onSuccess invoked: ").append(authorizeResult);
        // A listener may fire after onDestroy has nulled authState, so state is rebuilt from the
        // intent first. If the intent has no extras, authState stays null and the reads below
        // allow for that.
        if (this.authState == null && getIntent().getExtras() != null) {
            restoreState(getIntent().getExtras());
            InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
        }
        // The user already cancelled or pressed back and a result was already set, so a late
        // success is only logged.
        if (this.authState != null && (this.authState.cancelled || this.authState.backPressed)) {
            InstrumentUtil.addMetricEvent("FalseLoginSuccess", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
            return;
        }
        String metricName;
        // newIntentReceived is set only by onNewIntent, so the metric records whether the result
        // arrived through a new intent to this activity.
        if (this.authState != null && this.authState.newIntentReceived) {
            metricName = "CCTAuthSuccess";
        } else {
            metricName = "SSOAuthSuccess";
        }
        InstrumentUtil.addMetricEvent(metricName, "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
        // The result carries authCode, lwaClientId and redirectUri. Intent.getExtras returns a
        // copy, so AUTH_STATUS is added to that copy and merged back with putExtras.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("authCode", authorizeResult.getAuthorizationCode());
        bundle.putSerializable("lwaClientId", authorizeResult.getClientId());
        bundle.putSerializable("redirectUri", authorizeResult.getRedirectURI());
        intent.putExtras(bundle);
        Bundle extras = intent.getExtras();
        extras.putSerializable("AUTH_STATUS", "GRANTED");
        intent.putExtras(extras);
        finishWithResult(RESULT_OK, this.stitchingId, intent);
    }

    /**
     * Unlike onAuthSuccess, this proceeds when authState is still null after the restore attempt.
     * Cause FAILED_AUTHENTICATION yields DENIED and any other cause yields FAILURE, both with
     * RESULT_OK; after a cancel or back press only FalseLoginCanceled is logged.
     */
    public final void onAuthCancelled(AuthCancellation authCancellation) {
        authCancellation.toString();
        if (this.authState == null && getIntent().getExtras() != null) {
            restoreState(getIntent().getExtras());
            InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
        }
        if (this.authState == null || (!this.authState.cancelled && !this.authState.backPressed)) {
            InstrumentUtil.addMetricEvent("AuthCancelled", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
            Intent intent;
            Bundle bundle;
            if (authCancellation.getCause() == AuthCancellation.Cause.FAILED_AUTHENTICATION) {
                intent = new Intent();
                bundle = new Bundle();
                bundle.putSerializable("AUTH_STATUS", "DENIED");
                intent.putExtras(bundle);
                finishWithResult(RESULT_OK, this.stitchingId, intent);
                return;
            }
            intent = new Intent();
            bundle = new Bundle();
            bundle.putSerializable("AUTH_STATUS", "FAILURE");
            intent.putExtras(bundle);
            finishWithResult(RESULT_OK, this.stitchingId, intent);
            return;
        }
        InstrumentUtil.addMetricEvent("FalseLoginCanceled", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
    }

    /**
     * Requires a non-null authState, which onResume checks. It builds a white-toolbar tab bound to
     * one browser package and a RequestContext from this activity, its intent and that tab, and
     * registers AuthorizeCallbacks before authorize runs. The request asks for an authorization
     * code without user data, with authState.codeChallenge as an S256 proof key.
     */
    public final void startAuthorization() {
        InstrumentUtil.addMetricEvent("AuthInitialize", "LWA_LITE_SDK.AUTH_OPERATION", this.stitchingId);
        try {
            CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder().setToolbarColor(Color.WHITE).build();
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // Shows the page title in the custom tab toolbar
            builder.setShowTitle(true);
            builder.setDefaultColorSchemeParams(colorSchemeParams);
            customTabsIntent = builder.build();
            // setPackage restricts the tab intent to that single browser package.
            customTabsIntent.intent.setPackage("com.android.chrome");
            this.requestContext = RequestContext.create(this, getIntent(), customTabsIntent);
            this.requestContext.registerListener(new AuthorizeCallbacks());
            AuthorizeRequest authorizeRequest = new AuthorizeRequest.Builder(this.requestContext).addScopes(buildScopes(this.authState.scopes)).shouldReturnUserData(false).forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE).withProofKeyParameters(this.authState.codeChallenge, "S256").splitSignInForSubRegion(Constants.AuthConstants.SUB_REGION).build();
            // The region is set before authorize so the request goes to the configured region.
            AuthorizationManager.setRegion(this, Constants.AuthConstants.REGION);
            AuthorizationManager.authorize(authorizeRequest);
        } catch (Exception e) {
            // Only an exception whose message is exactly "Invalid API Key" maps to
            // INVALID_API_KEY_ERROR; every other failure, including a null message, maps to
            // AUTH_FAILURE.
            if (Objects.equals(e.getMessage(), "Invalid API Key")) {
                finishWithError("INVALID_API_KEY_ERROR", "Invalid API key provided");
            } else {
                finishWithError("AUTH_FAILURE", "Authorisation failed");
            }
        }
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            if (this.authState == null) {
                finishWithError("INVALID_REQUEST", "Invalid request");
                return;
            }
            // onStop increments stopCount, so after two stops every following resume logs
            // AppSwitchDone.
            if (this.authState.stopCount.intValue() > 1) {
                InstrumentUtil.addMetricEvent("AppSwitchDone", "LWA_LITE_SDK.BUSINESS_METRICS", this.stitchingId);
            }
            if (this.authState.authorizationStarted) {
                Intent intent = getIntent();
                // After onNewIntent calls setIntent, a data URI here is the redirect. The intent
                // itself, with its data and existing extras plus AUTH_STATUS GRANTED, becomes the
                // result.
                if (intent.getData() != null) {
                    InstrumentUtil.addMetricEvent("CCTAuthRedirectSuccess", "LWA_LITE_SDK.AUTH_OPERATION", this.stitchingId);
                    intent.getData().toString();
                    Bundle extras = intent.getExtras();
                    extras.putSerializable("AUTH_STATUS", "GRANTED");
                    intent.putExtras(extras);
                    finishWithResult(RESULT_OK, this.stitchingId, intent);
                }
                // The activity came back to the front without any redirect intent, so the cancel
                // button is revealed after 6 s.
                if (this.authState.stopped && !this.authState.newIntentReceived) {
                    this.handler.postDelayed(this.showCancelTask, 6000);
                }
                // requestContext is null when this instance did not start authorization, for
                // example after recreation from saved state; the response is then read from the
                // "authResponse" extra.
                if (this.requestContext != null) {
                    this.requestContext.onResume();
                } else {
                    String stringExtra = getIntent().getStringExtra("authResponse");
                    if (stringExtra != null) {
                        try {
                            handleAuthResponse(stringExtra);
                        } catch (AuthError e) {
                            // Same late-callback guard as AuthorizeCallbacks.onError: rebuild
                            // authState from the intent if needed, then report
                            // START_BROWSING_ERROR unless the user already cancelled or pressed
                            // back.
                            if (this.authState == null && getIntent().getExtras() != null) {
                                restoreState(getIntent().getExtras());
                                InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
                            }
                            if ((this.authState == null || !this.authState.cancelled) && !this.authState.backPressed) {
                                InstrumentUtil.addMetricEvent("AuthError", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
                                finishWithError("START_BROWSING_ERROR", e.toString());
                                return;
                            }
                            InstrumentUtil.addMetricEvent("FalseLoginFailed", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
                            return;
                        } catch (Exception e2) {
                            finishWithError("AUTH_FAILURE", "Authorisation failed");
                        }
                    } else {
                        // No response to parse, so step 2 checks after 200 ms whether the service
                        // connection was ever initiated and cancels if not.
                        new Handler().postDelayed(new AuthStepTask(this, 2), 200);
                    }
                }
                return;
            }
            // Posted before authorization starts so that onStop, triggered by the browser opening,
            // can remove it. authorizationStarted is set afterwards so later resumes take the
            // return path.
            this.handler.postDelayed(this.delayedCancelTask, 12000);
            startAuthorization();
            this.authState.authorizationStarted = true;
        } catch (Exception e) {
            finishWithError("OnResumeFailed", e.toString());
        }
    }

    @Override
    public final void onStop() {
        try {
            super.onStop();
            AuthRequestState authRequestState = this.authState;
            authRequestState.stopped = true;
            authRequestState.stopCount = Integer.valueOf(authRequestState.stopCount.intValue() + 1);
            this.handler.removeCallbacks(this.delayedCancelTask);
        } catch (Exception e) {
            finishWithError("OnStopFailed", e.toString());
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            setIntent(intent);
            this.authState.newIntentReceived = true;
            InstrumentUtil.addMetricEvent("OnNewIntentCalled", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", this.authState.stitchingId);
        } catch (Exception e) {
            finishWithError("OnNewIntentFailed", e.toString());
        }
    }

    /**
     * A null bundle or a bundle without an "AuthRequest" parcelable ends the activity with
     * AUTH_FAILURE. Callers do not check the outcome, so they read authState themselves.
     */
    public final void restoreState(Bundle bundle) {
        if (bundle == null) {
            InstrumentUtil.addMetricEvent("SavedBundleNotPresent", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", this.stitchingId);
            finishWithError("AUTH_FAILURE", "SavedBundleNotPresent");
            return;
        }
        // The id comes from the bundle's "stitchingId" key, replacing whatever onCreate chose, and
        // is null if the key is absent.
        this.stitchingId = bundle != null ? bundle.getString("stitchingId") : getIntent().getExtras() != null ? getIntent().getStringExtra("stitchingId") : UUID.randomUUID().toString();
        this.authState = (AuthRequestState) bundle.getParcelable("AuthRequest");
        if (this.authState == null) {
            InstrumentUtil.addMetricEvent("ExtractStateFailed", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", this.stitchingId);
            finishWithError("AUTH_FAILURE", "NullAuthRequestExtracted");
            return;
        }
        InstrumentUtil.addMetricEvent("ExtractStateSuccess", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", this.stitchingId);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        InstrumentUtil.addMetricEvent("SaveStateSuccess", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", this.stitchingId);
        bundle.putParcelable("AuthRequest", this.authState);
    }

    @Override
    public final void onDestroy() {
        try {
            super.onDestroy();
            this.authState = null;
            if (findViewById(R.id.cancelBtn) != null) {
                findViewById(R.id.cancelBtn).setVisibility(View.INVISIBLE);
            }
            this.handler.removeCallbacks(this.showCancelTask);
            this.handler.removeCallbacks(this.delayedCancelTask);
            // The previous default handler is read from exceptionHandler before tearDown runs and
            // the field is cleared.
            Thread.setDefaultUncaughtExceptionHandler(this.exceptionHandler.getPrevDefaultExceptionHandler());
            this.exceptionHandler.tearDown();
            this.exceptionHandler = null;
        } catch (Exception e) {
            finishWithError("OnDestroyFailed", e.toString());
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            if (this.authState.cancelled) {
                InstrumentUtil.addMetricEvent("BackBtnClickAfterCancel", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
                return;
            }
            InstrumentUtil.addMetricEvent("BackBtnClick", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
            this.authState.backPressed = true;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("AUTH_STATUS", "DENIED");
            intent.putExtras(bundle);
            // Back press reports DENIED with RESULT_CANCELED, whereas the cancel button reports it
            // with RESULT_OK.
            finishWithResult(RESULT_CANCELED, this.stitchingId, intent);
        } catch (Exception e) {
            finishWithError("OnBackPressFailed", e.toString());
        }
    }

    /**
     * Three outcomes. A CAUSE_ID key routes to onAuthCancelled; GET_AUTH_CODE true with a
     * non-empty "code" builds an AuthorizeResult with the client id and redirect URI from
     * InternalAuthManager for onAuthSuccess; anything else ends with AUTH_FAILURE. An AuthError
     * from the parser propagates to onResume's catch.
     */
    public final void handleAuthResponse(String response) throws AuthError {
        Bundle extractResultsBundle = new AuthorizationResponseParser().extractResultsBundle(response, null);
        if (extractResultsBundle.containsKey(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val)) {
            onAuthCancelled(new AuthCancellation(extractResultsBundle));
        } else if (extractResultsBundle.getBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, false)) {
            if (TextUtils.isEmpty(extractResultsBundle.getString("code"))) {
                InstrumentUtil.addMetricEvent("EmptyCode", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
                finishWithError("AUTH_FAILURE", "Authorisation failed");
                return;
            }
            Bundle resultBundle = new Bundle();
            resultBundle.putString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val, extractResultsBundle.getString("code"));
            resultBundle.putString(AuthzConstants.BUNDLE_KEY.CLIENT_ID.val, InternalAuthManager.getInstance(this).getClientId());
            resultBundle.putString(AuthzConstants.BUNDLE_KEY.REDIRECT_URI.val, InternalAuthManager.getInstance(this).getRedirectURI(this));
            onAuthSuccess(new AuthorizeResult(resultBundle));
        } else {
            InstrumentUtil.addMetricEvent("ReturnAuthCodeFalse", "LWA_LITE_SDK.AUTH_RESPONSE", this.stitchingId);
            finishWithError("AUTH_FAILURE", "Authorisation failed");
        }
    }

    /**
     * The first argument serves as both the metric name and the AmazonPayError code, and the
     * second is passed only to the metric as its category, not placed in the result. For example,
     * ("INVALID_REQUEST", "Invalid request") returns RESULT_CANCELED with an "ERROR" parcelable
     * whose code is INVALID_REQUEST.
     */
    public final void finishWithError(String errorCode, String metricCategory) {
        InstrumentUtil.addMetricEvent(errorCode, metricCategory, this.stitchingId);
        Bundle bundle = new Bundle();
        bundle.putParcelable("ERROR", new AmazonPayError("AUTH_ERROR", errorCode));
        finishWithResult(RESULT_CANCELED, this.stitchingId, new Intent().putExtras(bundle));
    }

    /**
     * setResult must come before finish so the caller receives this code and intent when the
     * activity closes.
     */
    public final void finishWithResult(int resultCode, String stitchingId, Intent data) {
        InstrumentUtil.addMetricEvent("AUTHORIZE.OperationCompleted", "AUTHORIZE", stitchingId);
        setResult(resultCode, data);
        InstrumentUtil.addMetricEvent("AuthComplete", "LWA_LITE_SDK.BUSINESS_METRICS", stitchingId);
        finish();
    }

    /**
     * Registered on the request context in startAuthorization; success and cancel are forwarded to
     * the activity's handlers, and errors are handled inline.
     */
    public final class AuthorizeCallbacks extends AuthorizeListener {

        @Override
        public final void onSuccess(AuthorizeResult authorizeResult) {
            AuthActivity.this.onAuthSuccess(authorizeResult);
        }

        @Override
        public final void onError(AuthError authError) {
            if (AuthActivity.this.authState == null && AuthActivity.this.getIntent().getExtras() != null) {
                AuthActivity.this.restoreState(AuthActivity.this.getIntent().getExtras());
                InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE", AuthActivity.this.stitchingId);
            }
            if (AuthActivity.this.authState != null && (AuthActivity.this.authState.cancelled || AuthActivity.this.authState.backPressed)) {
                InstrumentUtil.addMetricEvent("FalseLoginFailed", "LWA_LITE_SDK.AUTH_RESPONSE", AuthActivity.this.stitchingId);
                return;
            }
            InstrumentUtil.addMetricEvent("AuthError", "LWA_LITE_SDK.AUTH_RESPONSE", AuthActivity.this.stitchingId);
            AuthActivity.this.finishWithError("START_BROWSING_ERROR", authError.toString());
        }

        @Override
        public final void onCancel(AuthCancellation authCancellation) {
            AuthActivity.this.onAuthCancelled(authCancellation);
        }
    }
}
