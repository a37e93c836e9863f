// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// Events that Java sends to JavaScript through RCTDeviceEventEmitter are logged and kept here, in
// the order sent, so that a run can read them with getSentEvents().
package com.facebook.react.modules.core;

import android.util.Log;

import com.facebook.react.bridge.JavaScriptModule;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {
    private static final String TAG = "ReactNativeStandIn";

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    /**
     * One event sent to JavaScript: its name and its payload (null, a String, a Boolean, a bridge
     * map, ...).
     */
    public static final class SentEvent {
        public final String name;
        public final Object data;

        SentEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    private static final List<SentEvent> sSentEvents = new ArrayList<>();

    private static final RCTDeviceEventEmitter sEmitter = new RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            // Nothing reaches JavaScript: the event is only logged and kept, where React Native
            // hands it to the JS emitter.
            Log.i(TAG, "emit " + eventName + " " + data);
            synchronized (sSentEvents) {
                sSentEvents.add(new SentEvent(eventName, data));
            }
        }
    };

    /**
     * The emitter that ReactContext.getJSModule(RCTDeviceEventEmitter.class) returns.
     */
    public static RCTDeviceEventEmitter getSentEventsEmitter() {
        return sEmitter;
    }

    /**
     * A copy of the events sent so far, oldest first.
     */
    public static List<SentEvent> getSentEvents() {
        synchronized (sSentEvents) {
            return new ArrayList<>(sSentEvents);
        }
    }
}
