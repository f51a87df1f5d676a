// Stand-in: the sign-in SDK's request context: on resume it hands the sign-in response that came back to
// the activity (its intent's "authResponse") to the listener of the pending request.
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.authorization.AuthorizationResponseParser;
import com.amazon.identity.auth.device.authorization.InternalAuthManager;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

public final class RequestContext {
    private final Activity activity;
    private AuthorizeListener listener;
    public AuthorizeRequest pending;

    private RequestContext(Activity activity) {
        this.activity = activity;
    }

    public static RequestContext create(Activity activity, Intent intent, CustomTabsIntent customTabsIntent) {
        return new RequestContext(activity);
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public void onResume() {
        String response = activity.getIntent().getStringExtra("authResponse");
        if (pending == null || listener == null || response == null) {
            return;
        }
        pending = null;
        try {
            Bundle results = new AuthorizationResponseParser().extractResultsBundle(response, null);
            if (results.containsKey(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val)) {
                listener.onCancel(new AuthCancellation(results));
                return;
            }
            InternalAuthManager manager = InternalAuthManager.getInstance(activity);
            Bundle result = new Bundle();
            result.putString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val, results.getString("code"));
            result.putString(AuthzConstants.BUNDLE_KEY.CLIENT_ID.val, manager.getClientId());
            result.putString(AuthzConstants.BUNDLE_KEY.REDIRECT_URI.val, manager.getRedirectURI(activity));
            listener.onSuccess(new AuthorizeResult(result));
        } catch (AuthError e) {
            listener.onError(e);
        }
    }
}
