package com.lanravo.model;

import com.google.gson.annotations.Expose;

/**
 * Support settings (GET /v1/support): the help page url and the subjects a ticket can have.
 */
public class SupportInfo {
    @Expose
    private String helpCategoriesUrl;
    /**
     * Either array is null, not empty, when the response leaves it out.
     */
    @Expose
    private String[] ticketSubjects;
    @Expose
    private String[] gdprTicketSubjects;

    public String getHelpCategoriesUrl() {
        return helpCategoriesUrl;
    }

    public String[] getTicketSubjects() {
        return ticketSubjects;
    }

    public String[] getGDPRTicketSubjects() {
        return gdprTicketSubjects;
    }
}
