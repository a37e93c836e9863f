package com.lanravo.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fullscreen overlay that masks the screen around the content it creates. Subclasses supply that
 * content through createView.
 */
public abstract class MaskingOverlayDialog extends OverlayDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No dialog exists yet in onCreate, so this only records the flag. The parent applies it
        // in onStart.
        setFullscreen(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses supply their content through createView instead of overriding onCreateView.
        return createView(inflater, container, savedInstanceState);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
