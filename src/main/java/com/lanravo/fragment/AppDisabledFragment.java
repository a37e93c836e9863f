package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.util.LanravoConstants;

/**
 * Full-screen notice that the app can't be used, with the reason taken from the disabled mode and
 * a back button. Put into a container it is a plain screen; added without one (after a
 * PERMISSION_DENIED answer) it shows as a fullscreen dialog whose back button closes it.
 */
public class AppDisabledFragment extends OverlayDialogFragment {

    /**
     * This key is used only inside this fragment's own arguments.
     */
    private static final String ARG_MODE = ".appDisabledMode";

    private View.OnClickListener mOnBackClick;

    /**
     * The back listener is not kept across recreation; a recreated screen's back button then just
     * closes it.
     */
    public static AppDisabledFragment newInstance(String appDisabledMode, View.OnClickListener onBackClick) {
        AppDisabledFragment fragment = new AppDisabledFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, appDisabledMode);
        fragment.setArguments(args);
        // The listener is kept only on the instance, because it cannot go into the arguments
        // Bundle.
        fragment.mOnBackClick = onBackClick;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen(true);
        // The back key and a touch outside don't close the dialog; only the back button does.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_disabled, container, false);
        TextView message = byId(view, R.id.app_disabled_message);
        // With no arguments, or an unknown mode, the general message is shown.
        message.setText(getMessageId(getArguments() == null ? null : getArguments().getString(ARG_MODE)));
        byIdWithClick(view, R.id.app_disabled_back, v -> onBackClicked(v));
        return view;
    }

    private void onBackClicked(View v) {
        if (mOnBackClick != null) {
            mOnBackClick.onClick(v);
        } else {
            // The dialog closes even after the state has been saved.
            dismissAllowingStateLoss();
        }
    }

    private static int getMessageId(String appDisabledMode) {
        // The mode is compared by its enum name, so the stored string must match that constant
        // name exactly.
        if (LanravoConstants.AppDisabledMode.NO_NETWORK_MODE.name().equals(appDisabledMode)) {
            return R.string.skz_app_disabled_no_network;
        } else if (LanravoConstants.AppDisabledMode.FORCE_UPDATE_DISABLED.name().equals(appDisabledMode)) {
            return R.string.skz_app_disabled_force_update;
        }
        return R.string.skz_app_disabled_message;
    }
}
