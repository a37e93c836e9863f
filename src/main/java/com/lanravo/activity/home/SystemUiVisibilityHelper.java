package com.lanravo.activity.home;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.lanravo.react.LanravoReactNativeController;

/**
 * This is a stateless static helper. Both methods act on the given activity's window decor view.
 */
class SystemUiVisibilityHelper {
    /**
     * Event emitted to react-native when the system UI visibility changes.
     */
    final static String SYS_UI_VISIBILITY_CHANGE = "onSystemUiVisibilityChange";


    private SystemUiVisibilityHelper() {
    }

    /**
     * Sets the initial system UI visibility to low profile and reports full screen.
     *
     * @param activity the activity to update the window decorView for.
     * @param emitter {@link LanravoReactNativeController} instance used by
     * {@link HomeActivityControllerImpl#mReactController}.
     */
    static void setInitialUiVisibility(@NonNull Activity activity,
                                       @NonNull LanravoReactNativeController emitter) {
        //-- Emit that it is full screen
        emitter.emit(SYS_UI_VISIBILITY_CHANGE, false);
        // This replaces all system UI flags with LOW_PROFILE alone, dropping any other flags set
        // before.
        activity.getWindow()
                .getDecorView().
                setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Registers {@link View.OnSystemUiVisibilityChangeListener} onto HomeActivity DecorView.
     * Visibility changes are emitted to react-native while the HomeActivity has window focus.
     *
     * @param activity the activity to update the window decorView for.
     * @param emitter {@link LanravoReactNativeController} instance used by
     * {@link HomeActivityControllerImpl#mReactController}.
     */
    static void setupSystemUiVisibilityListener(@NonNull Activity activity,
                                                @NonNull LanravoReactNativeController emitter) {
        // Setting the listener replaces any earlier one on the same decor view, so repeated setup
        // does not stack listeners.
        activity
                .getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The listener checks the static HomeActivity rather than the activity it was
                // registered on. Changes seen while that activity lacks focus are dropped.
                if (HomeActivity.getHomeActivity() != null && HomeActivity.getHomeActivity().hasWindowFocus()) {
                    // A visibility of 0 means no flags are set, so the system bars count as
                    // visible. Any other flag combination emits false.
                    emitter.emit(SYS_UI_VISIBILITY_CHANGE, visibility == 0);
                }
            }
        });
    }
}
