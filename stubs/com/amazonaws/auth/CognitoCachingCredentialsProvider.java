/*
 * Stand-in for the cloud SDK's credentials provider (com.amazonaws.auth.CognitoCachingCredentialsProvider).
 * There is no identity service to give credentials: it only keeps its identity provider and region
 * for the analytics and sync stand-ins it is handed to.
 */
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    private final AWSAbstractCognitoDeveloperIdentityProvider mIdentityProvider;
    private final Regions mRegion;

    /**
     * The context is ignored; unlike the SDK, nothing is cached.
     */
    public CognitoCachingCredentialsProvider(Context context,
            AWSAbstractCognitoDeveloperIdentityProvider identityProvider, Regions region) {
        mIdentityProvider = identityProvider;
        mRegion = region;
    }
}
