/*
 * Stand-in for the cloud SDK's developer-authenticated identity provider
 * (com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider). A subclass fetches the
 * identity id and token from its own backend; this base keeps them. There is no identity service
 * here, so nothing exchanges the token for credentials.
 */
package com.amazonaws.auth;

import com.amazonaws.regions.Regions;

public abstract class AWSAbstractCognitoDeveloperIdentityProvider {
    protected String identityId;
    protected String token;

    private final String mAccountId;
    private final String mIdentityPoolId;
    private final Regions mRegion;

    /**
     * The real base sets up an identity client with these; here they are only stored.
     */
    public AWSAbstractCognitoDeveloperIdentityProvider(String accountId, String identityPoolId, Regions region) {
        mAccountId = accountId;
        mIdentityPoolId = identityPoolId;
        mRegion = region;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getIdentityPoolId() {
        return mIdentityPoolId;
    }

    public String getToken() {
        return token;
    }

    public abstract String refresh();

    public abstract String getProviderName();

    public void setToken(String token) {
        this.token = token;
    }

    /** Keeps a new identity id and token. */
    protected void update(String identityId, String token) {
        this.identityId = identityId;
        this.token = token;
    }
}
