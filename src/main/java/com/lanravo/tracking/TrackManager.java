/*
 * Wraps the static Tracker SDK behind a gate: initTracker must run first, and it configures the
 * SDK at most once per process, only when preferences report a production environment. Until then
 * every send call returns early and bumps a skip counter. The counters and lastLinkedId therefore
 * act as a diagnostic record, readable through the getters, of what reached the SDK and what was
 * dropped.
 */
package com.lanravo.tracking;

import android.content.Context;
import android.os.Handler;

import com.kochava.base.Tracker;
import com.lanravo.storage.LanravoPreferences;

/**
 * Sends tracking events and identity links to Kochava.
 */
public class TrackManager {

    /**
     * Key under which the game id from preferences is attached as a custom configuration value in
     * initTracker.
     */
    private static String SKZ_KOCHAVA_GAME_ID = "partnerId";
    private static String SKZ_KOCHAVA_PARTNER_NAME = "lanravo";

    public static String SKZ_KOCHAVA_IDENTITY_USERID = "lanravo_userId";

    public static String SKZ_KOCHAVA_EVENT_DEPOSIT = "deposit";
    public static String SKZ_KOCHAVA_EVENT_VIRTUAL_PURCHASE = "virtual_purchase";

    public static String SKZ_KOCHAVA_EVENT_LOGIN_IDENTITY = "login_identity";

    public static String SKZ_KOCHAVA_EVENT_LEVELS_ADD_NEW_GAME = "player_levels_add_new_game";

    public static String SKZ_KOCHAVA_EVENT_NAME_DEPOSIT = "Deposit";

    public static String SKZ_KOCHAVA_EVENT_NAME_LEVELS_ADD_NEW_GAME = "PlayerLevelsAddNewGame";

    public static String SKZ_KOCHAVA_EVENT_NAME_VIRTUAL_PURCHASE = "VirtualPurchase";
    public static String SKZ_KOCHAVA_EVENT_NAME_IDENTITY_USERID = "IdentityUserId";

    /**
     * Process-wide counters. Attempted counts calls handed to the SDK. The skip counters count
     * calls dropped because the tracker was not configured or, for links, because the user id was
     * empty.
     */
    private static Integer eventsAttempted = 0;
    private static Integer identityLinksSkipped = 0;
    private static Integer eventsSkipped = 0;
    private static Integer identityLinksMade = 0;
    /**
     * Holds "0" until the first identity link succeeds, then the most recently linked user id.
     */
    private static String lastLinkedId = "0";
    /**
     * Set by initTracker and never cleared, so any later initTracker call does nothing.
     */
    private static boolean isInited = false;

    public static String getAttributionData() {
        return Tracker.getAttribution();
    }

    public static Integer getEventsAttempted(){
        return eventsAttempted;
    }

    public static Integer getIdentityLinksMade(){
        return identityLinksMade;
    }

    public static Boolean getIsKochavaInitialized(){ return isInited; }

    public static String getKochavaID() {
        return Tracker.getDeviceId();
    }

    public static String getLastLinkedId(){
        return lastLinkedId;
    }

    public static Integer getSkippedEvents(){
        return eventsSkipped;
    }

    public static Integer getSkippedLinks(){
        return identityLinksSkipped;
    }

    public static void initTracker(Context context) {

        // Outside production the SDK is never configured, so isInited stays false and every send
        // below is skipped.
        if (!isInited && LanravoPreferences.instance(context).isProductionEnvironment()) {
            Tracker.Configuration configuration = new Tracker.Configuration(context);
            configuration.setPartnerName(SKZ_KOCHAVA_PARTNER_NAME)
                    .addCustom(SKZ_KOCHAVA_GAME_ID, LanravoPreferences.instance(context).getGameId())
                    .setLogLevel(3);
            Tracker.configure(configuration);
            isInited = true;
        }
    }

    public static void sendDepositEvent(String eventName, double amountDeposited, String currencyCode) {

        // Dropped events are only counted, not queued, so events sent before initTracker are lost.
        if( !isInited ) {
            eventsSkipped++;
            return;
        }

        Tracker.Event event = new Tracker.Event( eventName )
            .setPrice(amountDeposited)
            .setCurrency(currencyCode);

        Tracker.sendEvent(event);

        eventsAttempted++;

    }

    public static void sendEvent(String eventName, String eventValue){

        if( !isInited ) {
            eventsSkipped++;
            return;
        }

        Tracker.sendEvent(eventName, eventValue);

        eventsAttempted++;

    }

    public static void sendIdentityLinkEvent(final String userId, boolean loginEvent){

        // A null or empty id is rejected the same way as an unconfigured tracker and counts as a
        // skipped link.
        if( !isInited || userId == null || userId.length() == 0) {
            identityLinksSkipped++;
            return;
        }

        Tracker.IdentityLink identityLink = new Tracker.IdentityLink()
            .add(SKZ_KOCHAVA_IDENTITY_USERID, userId);
        Tracker.setIdentityLink(identityLink);

        identityLinksMade++;
        lastLinkedId = userId;

        //wait 5 secs before login
        if( loginEvent ) {
            // The delayed login event goes through sendEvent with an empty value, so it is checked
            // and counted like any other event.
            final Runnable r = new Runnable() {
                public void run() {
                    //Create event
                    sendEvent(SKZ_KOCHAVA_EVENT_LOGIN_IDENTITY,"");
                }
            };

            // A Handler built with no arguments binds to the calling thread's Looper, so the login
            // event runs on that thread 5000 ms after the link is set.
            new Handler().postDelayed(r, 5000);
        }

    }

}
