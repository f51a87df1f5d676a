/*
 * Wraps an application AuthorizationListener and relays each cancel, error or success callback to
 * it, passing the same Bundle or AuthError on unchanged.
 */
package auth;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.ThirdPartyAuthorizationHelper;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;

/**
 * Listener to forward callbacks from the service to the application callback.
 */
public final class ForwardingAuthorizationListener implements AuthorizationListener {
    public final AuthorizationListener delegate;

    public ForwardingAuthorizationListener(AuthorizationListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onCancel(Bundle bundle) {
        int i = ThirdPartyAuthorizationHelper.c;
        AuthorizationListener authorizationListener = this.delegate;
        // The delegate may be null, in which case the cancel is dropped silently; onError and
        // onSuccess follow the same rule.
        if (authorizationListener != null) {
            authorizationListener.onCancel(bundle);
        }
    }

    @Override
    public final void onError(AuthError error) {
        int i = ThirdPartyAuthorizationHelper.c;
        // The error must not be null, since getMessage is called on it before the delegate is
        // checked.
        error.getMessage();
        AuthorizationListener authorizationListener = this.delegate;
        if (authorizationListener != null) {
            authorizationListener.onError(error);
        }
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        int i = ThirdPartyAuthorizationHelper.c;
        AuthorizationListener authorizationListener = this.delegate;
        // The success Bundle reaches the delegate exactly as received, with no class loader set on
        // it here.
        if (authorizationListener != null) {
            authorizationListener.onSuccess(bundle);
        }
    }

}
