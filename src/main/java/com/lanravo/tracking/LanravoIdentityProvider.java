/*
 * Supplies Cognito with a developer-authenticated identity id and token, fetched from the Lanravo
 * API for the stored user. Both values are fetched lazily while still null. refresh clears the
 * token and fetches again before passing the result to update.
 */
package com.lanravo.tracking;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.CognitoIdentity;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

/**
 * Developer-authenticated Cognito provider that fetches the identity id and token from the Lanravo
 * API for the current user.
 */
public class LanravoIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    private static final String developerProvider = "lanravo";
    private CognitoIdentity cognitoIdentity;
    private AsyncTask task;
    private Context context;
    private String identityPoolId;

    public LanravoIdentityProvider(Context context, String accountId, String identityPoolId, Regions region) {
        super(accountId, identityPoolId, region);
        this.context = context;
        this.identityPoolId = identityPoolId;
    }

    /**
     * Uses the first identity returned. An empty array, a missing user or any API error is caught
     * and logged, leaving identityId and token unchanged.
     */
    private void fetchUserCredentials() {
        try {

            CognitoIdentity[] cognitoIdentities = LanravoApplicationDelegate.getApiClient().user().getUserIdentity(LanravoUserPreferences.instance(context).getUser().getId());
            if (cognitoIdentities != null) {
                cognitoIdentity = cognitoIdentities[0];
                this.identityId = cognitoIdentity.getId();
                this.token = cognitoIdentity.getToken();
            }
        } catch (Exception e) {
            ContraUtils.log("LanravoIdentityProvider", "d", "Error fetching user credentials: " + e.getMessage());
        }
    }

    @Override
    public String getIdentityId() {
        // Only fetches while the id is missing, so after one successful fetch the cached id is
        // returned without another fetch.
        if (identityId == null) {
            fetchUserCredentials();
        }
        return this.identityId;
    }

    @Override
    public String getIdentityPoolId() {
        return identityPoolId;
    }

    @Override
    public String getToken() {
        if (token == null) {
            fetchUserCredentials();
        }
        return token;
    }

    @Override
    public String refresh() {
        // Clearing first means a failed fetch hands null to update and returns null instead of the
        // old token, while identityId keeps its previous value.
        setToken(null);
        fetchUserCredentials();
        update(identityId, token);
        return token;
    }

    @Override
    public String getProviderName() {
        return developerProvider;
    }
}
