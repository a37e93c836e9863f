package com.lanravo.userBalance;

/**
 * One balance history entry as shown by BalanceItemView. type is "Cash", "TicketZ" or "Z".
 */
public class BalanceItem {
    public String gameAvatarURL;
    public String eventType;
    public String date;
    public String amount;
    public String balance;
    public String type;
    /**
     * Not derived from type here; whoever fills the item sets both.
     */
    public boolean isTicketz;
    public boolean zVisible;
}
