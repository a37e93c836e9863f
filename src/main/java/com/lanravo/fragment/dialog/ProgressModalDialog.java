/*
 * Shows a non-cancellable, fullscreen loading overlay with animated dots and an optional message,
 * and offers static helpers to show and dismiss it through a FragmentManager. Both show methods
 * first dismiss any dialog under the shared TAG, then show the new one under that same TAG, so
 * each call replaces the one before. dismissAllOf instead walks every fragment in the manager,
 * whatever its tag. The message travels in the arguments bundle that newInstance always creates,
 * and onCreateView builds the themed background, the text and the dot animation from those
 * arguments.
 */
package com.lanravo.fragment.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

public class ProgressModalDialog extends OverlayDialogFragment {

    /**
     * Tag shared by both show methods and the tag-based dismiss helpers.
     */
    private static final String TAG = ProgressModalDialog.class.getCanonicalName();
    private static final String ARG_MESSAGE = ".messageString";

    /**
     * Dismisses the dialog under TAG with a normal dismiss, and logs instead of throwing if that
     * fails.
     */
    public static void dismiss(FragmentManager fM) {
        dismissInternal(fM, false);
    }

    /**
     * Same lookup as dismiss, but uses dismissAllowingStateLoss, so it can be called after the
     * activity has saved its state.
     */
    public static void dismissAllowStateLoss(FragmentManager fM) {
        dismissInternal(fM, true);
    }

    /**
     * Dismisses every progress modal in the manager, whatever tag it was shown under. A null
     * manager is a no-op.
     */
    public static void dismissAllOf(FragmentManager fM) {
        if (fM == null) {
            return;
        }
        for (Fragment frag : fM.getFragments()) {
            if (frag instanceof ProgressModalDialog) {
                ((ProgressModalDialog) frag).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Looks the dialog up by TAG only, so dialogs shown under another tag are left for
     * dismissAllOf. A null manager, or a missing or non-dialog fragment, makes it return quietly.
     */
    public static void dismissInternal(FragmentManager fM, Boolean allowStateLoss) {
        if (fM == null) {
            return;
        }
        Fragment frag = fM.findFragmentByTag(TAG);
        if (frag == null || !(frag instanceof DialogFragment)) {
            return;
        }

        if (allowStateLoss) {
            ((DialogFragment)frag).dismissAllowingStateLoss();
        } else {
            // A plain dismiss can throw, for example once state has been saved, so the exception
            // is caught and logged.
            try {
                ((DialogFragment)frag).dismiss();
            } catch (Exception e) {
                ContraUtils.log("ProgressModalDialog", "e", e, "Tried to dismiss loading dialog, but could not");
            }
        }
    }

    /**
     * Relies on newInstance having set an arguments bundle. A null message still sets the key, so
     * the text view is shown but empty.
     */
    public static ProgressModalDialog newInstance(String message) {
        ProgressModalDialog progModal = newInstance();
        progModal.getArguments().putString(ARG_MESSAGE, message);
        return progModal;
    }

    public static ProgressModalDialog newInstance() {
        ProgressModalDialog progModal = new ProgressModalDialog();
        progModal.setArguments(new Bundle());
        // Not cancellable, so the back key and outside taps leave it up until one of the dismiss
        // helpers is called.
        progModal.setCancelable(false);
        return progModal;
    }

    /**
     * Returns the new dialog even when the manager is null and nothing was shown.
     */
    public static ProgressModalDialog show(FragmentManager fM) {
        dismiss(fM);
        ProgressModalDialog progModal = newInstance();
        if (fM != null) {
            try {
                progModal.show(fM, TAG);
            } catch (Exception e) {
                ContraUtils.log("ProgressModalDialog", "e", e, "Could not close progress modal");
            }
        }
        return progModal;
    }

    /**
     * Follows the same steps as show(FragmentManager), with the message added to the arguments.
     */
    public static ProgressModalDialog show(String message, FragmentManager fM) {
        dismiss(fM);
        ProgressModalDialog progModal = newInstance(message);
                if (fM != null) {
                    try {
                        progModal.show(fM, TAG);
                    } catch (Exception e) {
                        ContraUtils.log("ProgressModalDialog", "e", e, "Could not close progress modal");
                    }
                }
        return progModal;
    }

    private void setupProgressBarBackground(View root) {
        GradientDrawable progressBackground = new GradientDrawable();
        // Fills the background with the theme's primary view colour at the tertiary opacity. The
        // corner radius of 10 is in pixels.
        progressBackground.setColor(LanravoStyleManager.applyOpacityToHexColor(ThemeStyleManager.getViewPrimaryColor(), ThemeStyleManager.getOpacityTertiary()));
        progressBackground.setCornerRadius(10);
        byId(root, R.id.progress_bar_background).setBackground(progressBackground);
    }

    /**
     * Three frames of 200 ms each loop without end, so one cycle takes 600 ms. The animation
     * starts as soon as it is set on the image view.
     */
    private void setupDotAnimation(View root) {
        BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_dots_0);
        BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_dots_1);
        BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.loading_dots_2);
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        animation.addFrame(frame1, 200);
        animation.addFrame(frame2, 200);
        animation.addFrame(frame3, 200);

        ImageView gifHolder = (ImageView) byId(root, R.id.loading_dots);
        gifHolder.setImageDrawable(animation);
        animation.start();
    }

    private void setupProgressBarText(View root) {
        TextView progressText = (TextView) byId(root, R.id.progress_bar_text);
        // Hidden by default, and shown only when the arguments hold the message key.
        progressText.setVisibility(View.GONE);
        if (getArguments().containsKey(ARG_MESSAGE)) {
            progressText.setText(getArguments().getString(ARG_MESSAGE));
            progressText.setVisibility(View.VISIBLE);
            progressText.setTextColor(ThemeStyleManager.getTextColorPrimary());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle runs in onCreate so it takes effect before the dialog is built.
        setFullscreen(true);
        setStyle(STYLE_NO_FRAME, getTheme());
        // The window may not exist yet at this point, so the dim amount is set only when it does.
        // A dim of zero leaves the screen behind fully visible.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setDimAmount(0.0f);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_progress_modal, container, false);

        setupProgressBarBackground(root);
        setupProgressBarText(root);
        setupDotAnimation(root);
        return root;
    }
}
