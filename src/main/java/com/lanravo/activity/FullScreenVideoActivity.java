/*
 * Launches a full-screen player for one video: showRemoteVideo puts the URI string under the extra
 * key and starts this screen, and onCreate reads it back and hands it to the VideoView.
 */
package com.lanravo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanravo.R;

/**
 * Plays one replay video full screen, with the standard media controls; it closes when the video
 * ends.
 */
public class FullScreenVideoActivity extends Activity {
    private static final String EXTRA_VIDEO_URI = "com.lanravo.sdk.VIDEO_URI";

    /**
     * The calling screen is not finished, so it stays below the player and shows again when the
     * player closes.
     */
    public static void showRemoteVideo(Activity activity, String videoUri) {
        Intent intent = new Intent(activity, FullScreenVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_URI, videoUri);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_video);

        VideoView videoView = findViewById(R.id.full_screen_video);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view places the control bar over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(mp -> finish());
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO_URI)));
        videoView.start();
    }
}
