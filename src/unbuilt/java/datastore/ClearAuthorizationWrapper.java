/*
 * Asks the authorization service to clear this app's authorization state, naming the app by its
 * package name. An error reported in the returned bundle is rethrown as an AuthError.
 */
package datastore;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.AmazonAuthorizationServiceInterface;
import com.amazon.identity.auth.device.utils.LWAServiceWrapper;

public final class ClearAuthorizationWrapper extends LWAServiceWrapper<Bundle> {

    @Override
    public final Bundle a(final Context context, final AmazonAuthorizationServiceInterface amazonAuthorizationServiceInterface) throws RemoteException, AuthError {
        final Bundle clearAuthorizationState = amazonAuthorizationServiceInterface.clearAuthorizationState(null, context.getPackageName());
        // A null result counts as success. On success the caller receives a new empty Bundle, not
        // the service's bundle.
        if (clearAuthorizationState != null && clearAuthorizationState.containsKey("AUTH_ERROR_EXECEPTION")) {
            throw AuthError.extractError(clearAuthorizationState);
        }
        return new Bundle();
    }

}
