package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * An analytics identity of the user (GET /v1/users/{id}/cognito_identities): identity id and token.
 */
public class CognitoIdentity {
    /**
     * Both fields stay null when the response leaves them out.
     */
    @Expose
    private String id;
    @Expose
    private String token;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
