/*
 * Shows a welcome screen with a gradient background and at once replaces it in the same container
 * with FTUEFragment, registering for push messages in the same step. onCreateView records the
 * container id that the replace transaction uses, and the welcome step is added to the back stack
 * under "welcome".
 */
package com.lanravo.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.lanravo.R;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.util.ContraUtils;

public class WelcomeFragment extends BaseLanravoFragment {

    public static final String TAG = "WELCOME_ACTIVITY";
    /**
     * Holds -1 until onCreateView stores the container's id.
     */
    public int mContainerId = -1;
    private FragmentActivity mActivity;

    public static WelcomeFragment newInstance() {
        Bundle args = new Bundle();
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mActivity == null) {
            mActivity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.welcome_fragment, container, false);
        // Requires a non-null container; its id is the target of the FTUE replace.
        mContainerId = container.getId();
        setupBackgroundByGradient(view);
        loadFTUE();
        return view;
    }

    /**
     * Load FTUE screen.
     */
    private void loadFTUE() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // commitAllowingStateLoss schedules the replace and does not throw if the activity
            // state was already saved.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PushRegistrationService.register(getActivity());
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(mContainerId, new FTUEFragment(), "SKZ_FTUE_FRAGMENT")
                            .addToBackStack("welcome")
                            .commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Set gradient background for the WelcomeFragment layout
     */
    private boolean setupBackgroundByGradient(View view) {
        // Returns false and keeps the layout's own background when no gradient is stored under
        // this key; otherwise it paints the colours top to bottom.
        int[] backgroundGradient = ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient");
        if (backgroundGradient == null) {
            return false;
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                backgroundGradient);
        view.setBackgroundDrawable(gradientDrawable);
        ContraUtils.log(TAG, "d", "Succesfully setup layout by gradient");
        return true;
    }
}
