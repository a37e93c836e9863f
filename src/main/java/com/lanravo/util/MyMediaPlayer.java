package com.lanravo.util;

import android.media.MediaPlayer;

/**
 * MediaPlayer that also remembers the replay it plays, whether it is prepared and whether it is
 * shown full screen.
 */
public class MyMediaPlayer extends MediaPlayer {
    /**
     * This only records the URI given to the setter; it is not passed to setDataSource here.
     */
    private String mVideoURI;
    /**
     * These flags are only set by callers; nothing here checks them against MediaPlayer's own
     * state.
     */
    private boolean mIsPrepared;
    private boolean mIsFullScreen;

    public String getVideoURI() {
        return mVideoURI;
    }

    public void setVideoURI(String videoURI) {
        mVideoURI = videoURI;
    }

    public void setIsPrepared(boolean isPrepared) {
        mIsPrepared = isPrepared;
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        mIsFullScreen = fullScreen;
    }
}
