package com.lanravo.fragment.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.lanravo.util.ViewUtils;

/**
 * Base of the SDK's overlay screens. Shown with show(), it is a dialog without a title or frame
 * background, so its layout is drawn over the screen; fullscreen makes that dialog fill the
 * window. Added into a container instead, it is a plain fragment and the fullscreen flag is only
 * recorded.
 */
public class OverlayDialogFragment extends DialogFragment {

    /**
     * False until setFullscreen(true) is called. It is read again on every onStart.
     */
    private boolean mFullscreen;

    public static <T extends View> T byId(View root, int id) {
        return ViewUtils.byId(root, id);
    }

    /**
     * Returns null without setting a listener when the id is not found under root.
     */
    public static <T extends View> T byIdWithClick(View root, int id, View.OnClickListener onClick) {
        return ViewUtils.byIdWithClick(root, id, onClick);
    }

    /**
     * May be called before the dialog exists; the size is then applied when the fragment starts.
     */
    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        applyFullscreen();
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /**
     * A short toast for messages that have no designed screen yet. Does nothing when detached.
     */
    public void placeholderToast(String message) {
        // getActivity is null once the fragment is detached, so the toast is skipped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This happens here, before DialogFragment sets the content view, because a window feature
        // cannot be requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            // The frame is transparent, so only the layout's own background shows over the screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs after super.onStart, so a flag recorded before the dialog existed takes effect
        // now.
        applyFullscreen();
    }

    private void applyFullscreen() {
        Dialog dialog = getDialog();
        // There is no dialog when the fragment is added into a container or before onCreateDialog.
        // Then only mFullscreen keeps the flag.
        if (mFullscreen && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
