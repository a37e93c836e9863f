/*
 * Wraps one comment message for a support ticket, marked for Gson, and returns that message as its
 * string form.
 */
package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * The comment for a sent SupportTicket
 *
 */

public class SupportTicketComment {
    public SupportTicketComment(String message){ this.message = message;}

    @Expose
    private String message;

    @Override
    public String toString() {
        return message;
    }
}
