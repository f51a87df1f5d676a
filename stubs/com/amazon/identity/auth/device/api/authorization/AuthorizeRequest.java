// Stand-in: the sign-in SDK's authorization request (scopes, grant type, PKCE challenge).
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AuthorizeRequest {
    public enum GrantType { AUTHORIZATION_CODE }

    public final RequestContext requestContext;
    public final List<Scope> scopes = new ArrayList<>();
    public boolean returnUserData;
    public GrantType grantType;
    public String codeChallenge;
    public String codeChallengeMethod;
    public String subRegion;

    private AuthorizeRequest(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public static final class Builder {
        private final AuthorizeRequest request;

        public Builder(RequestContext requestContext) {
            request = new AuthorizeRequest(requestContext);
        }

        public Builder addScopes(Scope... scopes) {
            request.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder shouldReturnUserData(boolean returnUserData) {
            request.returnUserData = returnUserData;
            return this;
        }

        public Builder forGrantType(GrantType grantType) {
            request.grantType = grantType;
            return this;
        }

        public Builder withProofKeyParameters(String codeChallenge, String method) {
            request.codeChallenge = codeChallenge;
            request.codeChallengeMethod = method;
            return this;
        }

        public Builder splitSignInForSubRegion(String subRegion) {
            request.subRegion = subRegion;
            return this;
        }

        public AuthorizeRequest build() {
            return request;
        }
    }
}
