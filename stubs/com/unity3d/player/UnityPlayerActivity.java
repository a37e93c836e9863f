/*
 * Stand-in for the Unity engine's host activity (com.unity3d.player.UnityPlayerActivity). A plain
 * activity that shows a {@link UnityPlayer} (an empty game surface) as its content; no engine
 * runs.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new UnityPlayer(this));
    }
}
