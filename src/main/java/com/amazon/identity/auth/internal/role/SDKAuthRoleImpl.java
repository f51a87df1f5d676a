/*
 * Builds the Intent that opens AuthActivity with an AuthRequestState. getAuthorizationIntent
 * returns that Intent to the caller, and startAuth launches it for a result. Both methods take the
 * correlation id from a new AuthManager. When no client id is given, both fall back to the package
 * name, or "UNKNOWN" if that is null. On failure both log an error metric tagged with the
 * correlation id, then rethrow AmazonPayError as is and wrap any other exception in one.
 */
package com.amazon.identity.auth.internal.role;

import auth.AuthRequestState;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKAuthRole;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.identity.auth.apay.activity.AuthActivity;
import com.amazon.identity.auth.apay.manager.AuthManager;

import java.util.Arrays;
import java.util.List;

public class SDKAuthRoleImpl implements SDKAuthRole {

    @Override
    public final Intent getAuthorizationIntent(AmazonPayAuthorizationRequest amazonPayAuthorizationRequest, Context ctx) {
        List<String> additionalAuthScopes;
        AuthManager authManager = new AuthManager();
        String correlationId;

        String clientId = amazonPayAuthorizationRequest.getClientId();
        if (clientId == null) {
            clientId = ctx.getPackageName() == null ? "UNKNOWN" : ctx.getPackageName();
        }
        // The id is read before the try so the catch block can tag its metric event with it.
        correlationId = authManager.correlationId;
        try {
            if (ctx != null) {
                // An application or service context is refused here; only an Activity passes.
                if (!(ctx instanceof Activity)) {
                    throw new AmazonPayError("AUTH_ERROR", "Do not pass ApplicationContext. Pass activity context instead.");
                } else if (amazonPayAuthorizationRequest.getCodeChallenge() != null) {
                    String codeChallenge = amazonPayAuthorizationRequest.getCodeChallenge();
                    additionalAuthScopes = amazonPayAuthorizationRequest.getAdditionalAuthScopes();
                    Intent intent = new Intent(ctx, AuthActivity.class);
                    // The request travels in the "AuthRequest" extra, the same key and argument
                    // order that startAuth uses.
                    intent.putExtra("AuthRequest", new AuthRequestState(codeChallenge, clientId, correlationId, additionalAuthScopes));
                    return intent;
                } else {
                    throw new AmazonPayError("AUTH_ERROR", "CodeChallenge cannot be null");
                }
            }
            // Reached only when ctx is null, because every branch inside the null check returns or
            // throws.
            throw new AmazonPayError("AUTH_ERROR", "Context cannot be null");
        } catch (Exception e) {
            InstrumentUtil.addMetricEvent("ERROR", "AuthManager", "AuthorizationIntentBuildError", Arrays.toString(e.getStackTrace()), correlationId);
            // Errors raised above keep their "AUTH_ERROR" code, and any other exception is wrapped
            // with code "ERROR".
            if (e instanceof AmazonPayError) {
                throw e;
            }
            throw new AmazonPayError("ERROR", "Something went wrong!!", e);
        }

    }

    @Override
    public final void startAuth(List scopes, String clientId, String codeChallenge, Activity activity, int requestCode) {
        AuthManager authManager = new AuthManager();
        String correlationId = authManager.correlationId;
        try {
            // This fallback runs inside the try, so a failure here is logged and wrapped rather
            // than escaping raw.
            if (clientId == null) {
                if (activity.getPackageName() == null) {
                    clientId = "UNKNOWN";
                } else {
                    clientId = activity.getPackageName();
                }
            }
            Intent intent = new Intent(activity, AuthActivity.class);
            intent.putExtra("AuthRequest", new AuthRequestState(codeChallenge, clientId, correlationId, scopes));
            activity.startActivityForResult(intent, requestCode);
        } catch (AmazonPayError e) {
            InstrumentUtil.addMetricEvent("ERROR", "AuthManager", "AuthorizationError", Arrays.toString(e.getStackTrace()), correlationId);
            throw e;
        } catch (Exception e) {
            InstrumentUtil.addMetricEvent("ERROR", "AuthManager", "AuthorizationError", Arrays.toString(e.getStackTrace()), correlationId);
            throw new AmazonPayError("AuthorizationError", "Something went wrong!!", e);
        }
    }

}
