/*
 * Fetches the device's public IP address from a web service and caches it with its UTC fetch time
 * in user preferences; a new fetch runs only when the stored time parses and is over a minute old.
 * The log methods send messages to Android's log when the stored logging flag is on, and print to
 * standard output when preferences cannot be obtained. The caller's callback always gets a null
 * message, whether the address was fetched, taken from the cache or failed.
 */
package com.lanravo.util;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.SimpleTimeZone;

public final class ContraUtils{
    String TAG = "LANRAVO";

    /**
     * Cache window for fetchIP: with a stored time of 0 ms and a current time of 90000 ms, 0 <
     * 90000 - 60000, so a fetch runs; at 50000 ms it would not.
     */
    static final long ONE_MINUTE_IN_MILLIS = 60000L;

    private static void fetchAndStoreIp(URL url, LanravoUserPreferences sp, SimpleDateFormat timestampFormat, Date currentDate, Handler.Callback callBack, String whichUtilWasCalling){
        // The \\A delimiter matches only the start of input, so next() returns the whole response
        // body as one token.
        try(Scanner s = new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")){
            // The stored time is when fetchIP was called, not when the response arrived.
            sp.setMostRecentIpTimeStamp(timestampFormat.format(currentDate));
            sp.setMostRecentIP(s.next());
            // The callback runs once the fetch ends; an IOException is logged before the callback
            // is invoked.
            callBack.handleMessage(null);
        }catch( IOException e){
            Log.e(whichUtilWasCalling, e.getMessage());
            callBack.handleMessage(null);
        }

    }
    public static void fetchIP(Handler.Callback callBack) {
        String whoIsCalling = "ContraUtil: FetchIP: ";
        LanravoUserPreferences sp = LanravoUserPreferences.instance(HomeActivity.getHomeActivity());

        // The same format writes and parses the stored time, so both must agree; UTC keeps stored
        // times independent of the device zone.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        timestampFormat.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));

        URL url = null;
        Date currentDate = new Date();
        Date mostRecentTimeStamp = null;

        try {
            url = new URL("https://api.ipify.org");
        } catch (MalformedURLException e){
            Log.e(whoIsCalling, e.getMessage());
        }

        try {
            // If the stored value cannot be parsed, mostRecentTimeStamp stays null and the cached
            // path below is taken.
            mostRecentTimeStamp = timestampFormat.parse(sp.getMostRecentIpTimeStamp());
        }
        catch (ParseException e){
            Log.e(whoIsCalling, e.getMessage());
        }

        //If the timestamp of the most recent ipinfo call is more than 1min old. Otherwise use the cached value.
        if(mostRecentTimeStamp != null && mostRecentTimeStamp.getTime() < (currentDate.getTime()-ONE_MINUTE_IN_MILLIS)) {
            // A new thread per fetch keeps the network call off the caller's thread; quitSafely
            // right after posting still lets the already-due task run before the looper exits.
            HandlerThread thread = new HandlerThread("com.lanravo.LanravoActivity");
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            URL finalUrl = url;
            handler.post(() -> {
                fetchAndStoreIp(finalUrl, sp,timestampFormat, currentDate,callBack, whoIsCalling);
            });
            thread.quitSafely();
        } else{
            // Here the callback runs on the caller's thread, while after a fetch it runs on the
            // handler thread.
            callBack.handleMessage(null);
        }

    }

    public static void log(String tag, String lvl, String msg) {
        log(tag, lvl, null, msg);
    }

    /**
     * Levels are single letters; "d" is written at info level and any other value logs nothing,
     * while a null level makes the switch throw.
     */
    public static void log(String tag, String lvl, Throwable t, String msg) {
        boolean noThrowable = t == null;
        final LanravoPreferences preferences = LanravoPreferences.instance();
        if (preferences == null) {
            // The current Application is obtained by reflection through the framework's
            // ActivityThread class and used to initialise preferences.
            try {
                Class<?> activityThreadClass =
                        Class.forName("android.app.ActivityThread");

                final Application app = (Application)
                        activityThreadClass.getDeclaredMethod("currentApplication").invoke(null);

                LanravoPreferences.instance(app);
            } catch (Exception e) {
                if (noThrowable) {
                    // preferences are unavailable, fall back to a print statement
                    System.out.printf("[%s](%s)%s", tag, lvl.toUpperCase(), msg);
                    System.out.println();
                } else {
                    System.out.printf("[%s](%s)%s", tag, lvl.toUpperCase(), msg);
                    System.out.println();
                    System.out.println(t.getMessage());
                }
                return;
            }
        }

        // Nothing is logged unless the stored logging flag is on.
        if (!LanravoPreferences.instance().getLoggingStatus()) {
            return;
        }

        switch (lvl) {
            case "v":
                if (noThrowable)
                    Log.v(tag, msg);
                else
                    Log.v(tag, msg, t);
                break;
            case "d":
            case "i":
                if (noThrowable)
                    Log.i(tag, msg);
                else
                    Log.i(tag, msg, t);
                break;
            case "w":
                if (noThrowable)
                    Log.w(tag, msg);
                else
                    Log.w(tag, msg, t);
                break;
            case "e":
                if (noThrowable)
                    Log.e(tag, msg);
                else
                    Log.e(tag, msg, t);
                break;
        }
    }
}
