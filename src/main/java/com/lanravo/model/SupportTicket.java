package com.lanravo.model;

/**
 * No annotations are present, so any serializer sees the raw field names; renaming a field changes
 * what is sent or read.
 */
public class SupportTicket {
    private String id, created_at, last_updated, subject, message, matchId;
    private int reportedUserId;
    private String reportedChatMessageId;
    private Boolean has_unread_comments, has_user_comments;
    private String to, from;

    /**
     * Creates a SupportTicket to send to the server
     * @param subject Associated subject line
     * @param userComment The user's re-description of the issue they're having
     * @return A preparred SupportTicket for sending
     */
    public static SupportTicket createContactUsSupportTicket(String subject, String userComment){
        SupportTicket ticket = new SupportTicket();
        ticket.subject = subject;
        ticket.message = userComment;
        return ticket;
    }

    /**
     * Creates a SupportTicket to send to the server
     * @param subject Associated subject line
     * @param userComment The user's re-description of the issue they're having
     * @param singleMatchId The match that the user is contacting us about
     * @param reportedUserId The Id of the user they need help with, if any
     * @param reportedChatMessageId The Id of the message they need help with, if any
     * @return A preparred SupportTicket for sending
     */
    public static SupportTicket createContactUsSupportTicket(String subject, String userComment, String singleMatchId, int reportedUserId, String reportedChatMessageId){
        SupportTicket ticket = new SupportTicket();
        ticket.subject = subject;
        ticket.message = userComment;
        ticket.matchId = singleMatchId;
        ticket.reportedUserId = reportedUserId;
        ticket.reportedChatMessageId = reportedChatMessageId;
        return ticket;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getFrom() {
        return from;
    }

    /**
     * This can return null when the value was never set, because the field is a Boolean object
     * rather than a primitive.
     */
    public Boolean getHas_unread_comments() {

        return has_unread_comments;
    }

    public Boolean getHas_user_comments() {
        return has_user_comments;
    }

    public String getId() {
        return id;
    }

    public String getLast_updated() {
        return last_updated;
    }

    public String getMatch_id() {
        return matchId;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_id() {
        return reportedChatMessageId;
    }

    public int getReported_User_id() {
        return reportedUserId;
    }

    public String getSubject() {
        return subject;
    }

    public String getTo() {
        return to;
    }


    @Override
    public String toString() {
        return String.format(
                "SupportTicket: id: %s, created at: %s, last updated: %s, subject: %s, message: %s, " +
                        "match id: %s, reported user id: %d, reported chat message id: %s, " +
                        "has unread comments: %b, has user comments: %b, to: %s, from: %s", id, created_at, last_updated,
                subject, message, matchId, reportedUserId, reportedChatMessageId,
                has_unread_comments, has_user_comments, to, from);
    }
}
