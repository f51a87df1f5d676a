/*
 * Runs one authorize request through the authorization service interface and records metrics
 * around it. Before each request it raises a static counter kept on ThirdPartyAuthorizationHelper,
 * so the first request logs start events and any later one logs retry events. The connection state
 * passed to c is stored in a static field of the same helper.
 */
package auth;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.identity.auth.device.authorization.AmazonAuthorizationServiceInterface;
import com.amazon.identity.auth.device.authorization.ServiceConnectionState;
import com.amazon.identity.auth.device.authorization.ThirdPartyAuthorizationHelper;
import com.amazon.identity.auth.device.utils.LWAServiceWrapper;

public final class AuthorizeServiceCall extends LWAServiceWrapper<Bundle> {
    public final String[] scopes;
    public final Bundle options;

    public AuthorizeServiceCall(String[] scopes, Bundle options) {
        this.scopes = scopes;
        this.options = options;
    }

    @Override
    public final Bundle a(Context context, AmazonAuthorizationServiceInterface amazonAuthorizationServiceInterface) throws RemoteException {
        // The counter is static and is not reset here, so it counts calls across all instances: a
        // first call makes it 1 and logs start metrics, a second makes it 2 and logs retry
        // metrics.
        int attempt = ThirdPartyAuthorizationHelper.c + 1;
        ThirdPartyAuthorizationHelper.c = attempt;
        if (attempt > 1) {
            InstrumentUtil.addMetricEvent("RetryingAuthWithService", "LWA_LITE_SDK.AUTHORIZE_WITH_SERVICE", context, null, null);
            InstrumentUtil.addMetricEvent("LoginWithSSORetry", "LWA_LITE_SDK.BUSINESS_METRICS", context, null, null);
        } else {
            InstrumentUtil.addMetricEvent("StartingAuthWithService", "LWA_LITE_SDK.AUTHORIZE_WITH_SERVICE", context, null, null);
            InstrumentUtil.addMetricEvent("LoginWithSSOInvoked", "LWA_LITE_SDK.BUSINESS_METRICS", context, null, null);
        }
        Bundle result = amazonAuthorizationServiceInterface.authorize(this.options, context.getPackageName(), this.scopes);
        // A null reply from the service is returned as is; a non-null Bundle gets the app class
        // loader so that parcelable values inside it can be read.
        if (result != null) {
            result.setClassLoader(context.getClassLoader());
        }
        return result;
    }

    @Override
    public final void c(ServiceConnectionState serviceConnectionState) {
        ThirdPartyAuthorizationHelper.serviceStatus = serviceConnectionState;
    }

}
