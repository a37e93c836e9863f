/*
 * Asks the user to confirm buying one shoutout, with its text and price filling the dialog title
 * and message. The shoutout is read from the arguments in onCreateDialog. The API client, the
 * current user and an optional listener from a target fragment that implements ShoutoutListener
 * are all set in onAttach. Each button logs a tracking event, and confirming also sends the
 * purchase request; on success the listener receives the shoutout carried by the response.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.Shoutout;
import com.lanravo.model.User;
import com.lanravo.shoutout.ShoutoutListener;
import com.lanravo.storage.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.LanravoError;

/**
 * Asks the current user if he/she really wants to purchase this shoutout.
 */
public class ShoutoutPurchaseDialog extends DialogFragment {

    public static final String SHOUTOUT_PURCHASE_DIALOG_KEY = "shoutout_purchase_dialog";

    private static final String ARG_SHOUTOUT = ".shoutout";

    private Shoutout mShoutout;
    private ShoutoutListener mListener;

    private UserApi mUserApi;
    private User mUser;

    /**
     * Builds a new callback for each purchase. Its failure method is empty, so the listener only
     * hears about successful purchases.
     */
    private Callback<Shoutout> getPurchaseCallback() {
        return new LanravoCallback<Shoutout>(getActivity()) {

            @Override
            public void success(Shoutout shoutout) {
                if (mListener != null) {
                    mListener.onShoutoutPicked(shoutout);
                }
            }

            @Override
            public void failure(LanravoError error) {
            }
        };
    }

    /**
     * Stores the shoutout under ARG_SHOUTOUT, where onCreateDialog reads it.
     */
    public static ShoutoutPurchaseDialog newInstance(Shoutout shoutout) {
        ShoutoutPurchaseDialog frag = new ShoutoutPurchaseDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        args.putParcelable(ARG_SHOUTOUT, shoutout);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUserApi = LanravoApplicationDelegate.getApiClient().user();
        mUser = LanravoUserPreferences.instance(activity).getUser();
        // If there is no target fragment implementing ShoutoutListener, purchases still go through
        // but nothing is notified.
        if (getTargetFragment() instanceof ShoutoutListener) {
            mListener = (ShoutoutListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The shoutout is read again each time the dialog is built, so a recreated dialog still
        // has it.
        mShoutout = getArguments().getParcelable(ARG_SHOUTOUT);
        String title = getString(R.string.skz_shoutout_purchase_title, mShoutout.getText());
        String message = getString(R.string.skz_shoutout_purchase_prompt, mShoutout.getPrice());

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.skz_sign_in_forgot_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only records the event; the alert then closes on its own.
                        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_PURCHASE_SHOUTOUT_CANCEL");
                    }
                })
                .setPositiveButton(R.string.skz_shoutout_purchase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_PURCHASE_SHOUTOUT_FINISH");
                        // The purchase is identified by the user id and the shoutout id, and its
                        // request body comes from Shoutout.createBuyShoutOut.
                        mUserApi.purchaseShoutout(mUser.getId(), mShoutout.getId(), Shoutout.createBuyShoutOut(), getPurchaseCallback());
                    }
                })
                .create();
    }
}
