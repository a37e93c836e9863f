package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * The user's friend invitation (GET /v1/users/{id}/friend_invitation): the bonus the sender gets
 * and the message to share.
 */
public class FriendInvitation {
    /**
     * This is a primitive, so a missing value reads as 0.0, not null.
     */
    @Expose
    private double senderAmount;
    @Expose
    private String imessage;

    public double getSenderAmount() {
        return senderAmount;
    }

    public String getImessage() {
        return imessage;
    }
}
