/*
 * Stand-in for the replay streaming library's RTSP client (net.ixvaza.streaming.rtsp.RtspClient).
 * There is no replay server here: it keeps its settings, and starting and stopping the stream
 * start and stop its session and log where it would stream; nothing is sent.
 */
package net.ixvaza.streaming.rtsp;

import android.util.Log;

import net.ixvaza.streaming.Session;

public class RtspClient {
    private static final String TAG = "RtspClient";

    public static final int TRANSPORT_UDP = 0;
    public static final int TRANSPORT_TCP = 1;

    private Session mSession;
    private String mUsername;
    private String mPassword;
    private String mHost;
    private int mPort;
    private String mPath;
    private int mTransportMode = TRANSPORT_UDP;
    private boolean mStreaming;

    public void setSession(Session session) {
        mSession = session;
    }

    public void setCredentials(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    public void setServerAddress(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void setStreamPath(String path) {
        mPath = path;
    }

    public void setTransportMode(int mode) {
        mTransportMode = mode;
    }

    public synchronized void startStream() {
        if (mStreaming) {
            return;
        }
        Log.i(TAG, "startStream rtsp://" + mHost + ":" + mPort + mPath + " over "
                + (mTransportMode == TRANSPORT_TCP ? "TCP" : "UDP") + " (stand-in: nothing is sent)");
        if (mSession != null) {
            mSession.start();
        }
        mStreaming = true;
    }

    public synchronized void stopStream() {
        if (!mStreaming) {
            return;
        }
        Log.i(TAG, "stopStream");
        if (mSession != null) {
            mSession.stop();
        }
        mStreaming = false;
    }
}
