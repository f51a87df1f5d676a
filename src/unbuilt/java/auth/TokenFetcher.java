/*
 * Fetches an access token for a client id and scopes from the authorization service. The result is
 * the token string, or null when the service returns no Bundle, returns neither a token nor an
 * error, or returns an invalid-token error, in which case the stored profile data is cleared. Any
 * other error type clears the cached service and is thrown out of the method.
 */
package auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.AmazonAuthorizationServiceInterface;
import com.amazon.identity.auth.device.authorization.ThirdPartyServiceHelper;
import com.amazon.identity.auth.device.authorization.TokenHelper;
import com.amazon.identity.auth.device.endpoint.TokenVendor;
import com.amazon.identity.auth.device.utils.LWAServiceWrapper;

import datastore.DateUtil;
import datastore.ProfileDataSource;

public final class TokenFetcher extends LWAServiceWrapper<String> {
    public final String[] scopes;
    public final String clientId;

    public TokenFetcher(String clientId, String[] scopes) {
        this.scopes = scopes;
        this.clientId = clientId;
    }

    @Override
    public final String a(Context context, AmazonAuthorizationServiceInterface amazonAuthorizationServiceInterface) {
        try {
            TokenVendor tokenVendor = TokenHelper.a;
            DateUtil.initialize(context);
            Bundle token = amazonAuthorizationServiceInterface.getToken(null, this.clientId, this.scopes);
            if (token == null) {
                return null;
            }
            // The class loader must be set before getString and getParcelable read values from the
            // Bundle.
            token.setClassLoader(context.getClassLoader());
            String accessToken = token.getString("accessAtzToken");
            // An empty or missing token string is not returned; it falls through to the error
            // check below.
            if (!TextUtils.isEmpty(accessToken)) {
                return accessToken;
            }
            AuthError authError = (AuthError) token.getParcelable("AUTH_ERROR_EXECEPTION");
            if (authError == null) {
                return null;
            }
            if (AuthError.ERROR_TYPE.ERROR_INVALID_TOKEN != authError.getType()) {
                authError.getMessage();
                ThirdPartyServiceHelper.clearCachedService(context);
                throw authError;
            }
            // Only the invalid-token error type ends here with null, after the profile data source
            // for this context is emptied.
            ProfileDataSource.getInstance(context).clear();
            return null;
        } catch (Throwable th) {
            // The exception from getToken and the AuthError thrown above leave unchanged; the
            // generic cast in sneakyThrow lets a checked exception pass although a declares none.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
