package com.lanravo.activity;

import android.os.Bundle;

import com.lanravo.R;

/**
 * Base of the screens that only host fragments (welcome, app disabled): it gives them a bare
 * contents container, which a subclass may replace with its own layout.
 */
public abstract class PassThroughActivity extends LanravoInternalActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that calls setContentView after super.onCreate replaces this layout. Its own
        // layout then needs contents_container for navigateTo.
        setContentView(R.layout.activity_pass_through);
    }
}
