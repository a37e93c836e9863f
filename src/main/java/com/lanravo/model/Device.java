/*
 * Captures a snapshot of device state: id, Wi-Fi use, the root check, and which location providers
 * are enabled. getDevice queries the system services again on each call. Builder separately
 * assembles a React Native map with the same keys plus location_services and mock_location,
 * copying values the caller sets rather than reading a Device. getNetworkConnectionState reports
 * whether the active network is connected.
 */
package com.lanravo.model;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.report.RootDetector;

public class Device
{
    public final boolean wifi;
    public final boolean rooted;
    public final boolean gps;
    public final boolean network_location;
    public final String id;

    private Device(final Context context)
    {

        id = LanravoApplicationDelegate.getDeviceUtils().getDeviceId(context);

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connect = connManager.getActiveNetworkInfo();
        // Wi-Fi is true only when an active network exists, is connected and is of type WIFI. With
        // no active network it is false.
        wifi = connect != null && connect.isConnected() && connect.getType() == ConnectivityManager.TYPE_WIFI;
        // This flag holds whatever RootDetector.shouldBlock returns for this context.
        rooted = RootDetector.shouldBlock(context);

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = false;
        boolean network_location = false;
        // getProviders(true) lists only enabled providers. Each flag becomes true when its
        // provider name appears, and other providers are ignored.
        for(String s: manager.getProviders(true))
        {
            if(LocationManager.GPS_PROVIDER.equals(s))
            {
                gps = true;
            }
            if(LocationManager.NETWORK_PROVIDER.equals(s))
            {
                network_location = true;
            }
        }
        this.gps = gps;
        this.network_location = network_location;
    }

    public static Device getDevice(final Context context)
    {

        return new Device(context);

    }

    /**
     * Defaults are location_services true and mock_location false; the other flags are false and
     * id is null until set. Each setter returns the builder so calls can be chained before
     * create().
     */
    public static class Builder {

        private String id;
        private boolean network_location;
        private boolean gps;
        private boolean wifi;
        private boolean rooted;
        private boolean location_services = true;
        private boolean mock_location = false;

        public WritableNativeMap create() {
            WritableNativeMap result = new WritableNativeMap();

            result.putString("id", id);
            result.putBoolean("wifi", wifi);
            result.putBoolean("rooted", rooted);
            result.putBoolean("gps", gps);
            result.putBoolean("network_location", network_location);
            result.putBoolean("location_services", location_services);
            result.putBoolean("mock_location", mock_location);

            return result;
        }

        public Builder setLocationServices(boolean location_services) {
            this.location_services = location_services;
            return this;
        }

        public Builder setID(String id) {
            this.id = id;
            return this;
        }

        public Builder setWiFi(boolean wifi) {
            this.wifi = wifi;
            return this;
        }

        public Builder setRooted(boolean rooted) {
            this.rooted = rooted;
            return this;
        }

        public Builder setGPS(boolean gps) {
            this.gps = gps;
            return this;
        }

        public Builder setMockLocation(boolean mock_location) {
            this.mock_location = mock_location;
            return this;
        }

        public Builder setNetworkLocation(boolean network_location) {
            this.network_location = network_location;
            return this;
        }
    }

    public static boolean getNetworkConnectionState(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwinfo = manager.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports connected; with no active
        // network it returns false.
        return (nwinfo != null && nwinfo.isConnected())
                && nwinfo.isConnected();
    }
}
