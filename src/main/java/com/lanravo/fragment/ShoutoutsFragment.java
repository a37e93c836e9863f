/*
 * Shows the signed-in user's profile header and the list of shoutouts, and lets the user activate,
 * buy or switch their shoutout. onAttach loads the cached user and the user API. onActivityCreated
 * starts the profile request and the shoutout request together and shows a progress modal. Two
 * request flags let whichever callback finishes last hide that modal. Clicking a shoutout
 * activates it, warns about too small a balance, or opens a purchase dialog, and a retry dialog
 * appears when there is no connection. After a pick the list is reloaded and the user is patched,
 * and a successful patch pops the back stack.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ShoutoutPurchaseDialog;
import com.lanravo.model.Device;
import com.lanravo.model.Shoutout;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.shoutout.ShoutoutAdapter;
import com.lanravo.shoutout.ShoutoutDividerItem;
import com.lanravo.shoutout.ShoutoutItem;
import com.lanravo.shoutout.ShoutoutListener;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.ContraUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class ShoutoutsFragment extends RecyclerViewFragment
        implements ShoutoutListener, BackStackMonitor {

    /**
     * Set to true in onShoutoutPicked and cleared in either callback of the user update.
     * onBackPressed returns it.
     */
    private boolean mIsBusy;
    private User mUser;
    private UserProfile mProfile;
    private UserApi mUserApi;
    private View mRootView;
    /**
     * Each flag is set to true before its request and cleared in both success and failure. A
     * callback hides the modal only if the other flag is already false.
     */
    private boolean mRequestingShoutouts;
    private boolean mRequestingProfile;
    private TextView mTaunt;

    /**
     * If the profile arrives while shoutouts are still loading, the modal stays up, and the
     * shoutouts callback hides it later.
     */
    private Callback<UserProfile> mProfileCallback = new Callback<UserProfile>() {
        @Override
        public void success(UserProfile userProfile, Response response) {
            mRequestingProfile = false;
            mProfile = userProfile;
            initProfile();
            if (!mRequestingShoutouts) {
                hideProgressModal();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            mRequestingProfile = false;
            if (!mRequestingShoutouts) {
                hideProgressModal();
            }
            // Only the profile failure shows an alert. A shoutout failure only updates the flags.
            GeneralAlertDialog.newInstance(
                    error, R.string.skz_friendly_error_msg, false, true)
                    .show(getFragmentManager());
        }
    };

    /**
     * Builds a new callback on each call. It captures the activity present at that moment, which
     * is used for the adapter.
     */
    private Callback<Shoutout[]> getShoutoutsCallback() {
        final FragmentActivity activity = getActivity();
        return new LanravoCallback<Shoutout[]>(activity) {
            @Override
            public void success(Shoutout[] shoutouts) {
                mRequestingShoutouts = false;
                initCollectedShoutouts(shoutouts);
                // Puts a divider between shoutouts. For example, 3 shoutouts give item, divider,
                // item, divider, item: 5 entries.
                List items = new ArrayList<>();
                for (int i = 0; i < shoutouts.length; i++) {
                    if (i > 0) { //don't show a divider before the first shoutout
                        items.add(new ShoutoutDividerItem());
                    }
                    items.add(new ShoutoutItem(shoutouts[i]));
                }
                // On the first load, the modal is hidden only if the profile is done. Later loads,
                // which come from onShoutoutPicked or follow an adapter restored from saved state,
                // swap the adapter and hide the modal unconditionally.
                if (getAdapter() == null) {
                    setAdapter(new ShoutoutAdapter(activity, items, ShoutoutsFragment.this));
                    if (!mRequestingProfile) {
                        hideProgressModal();
                    }
                } else {
                    swapAdapter(new ShoutoutAdapter(activity, items, ShoutoutsFragment.this));
                    hideProgressModal();
                }

            }

            @Override
            public void failure(LanravoError lanravoError) {
                mRequestingShoutouts = false;
                if (!mRequestingProfile) {
                    hideProgressModal();
                }
            }
        };
    }

    /**
     * Success goes through onShoutoutPicked, so activating an owned shoutout follows the same
     * refresh path as a purchase.
     */
    private Callback<Shoutout> getUpdateUserShoutoutCallback() {
        return new LanravoCallback<Shoutout>(getActivity()) {
            @Override
            public void success(Shoutout shoutout) {
                onShoutoutPicked(shoutout);
            }

            @Override
            public void failure(LanravoError lanravoError) {
            }
        };
    }

    /**
     * Counting stops at the first shoutout that is not owned. For example, owned, owned, not
     * owned, owned gives "2 of 4", so the count relies on owned shoutouts coming first.
     */
    private void initCollectedShoutouts(Shoutout[] shoutouts) {
        //count the collected shoutouts at the start of the list
        int collected = 0;
        for (Shoutout shoutout : shoutouts) {
            if (shoutout.isOwned()) {
                collected++;
            } else break;
        }

        TextView view = byId(mRootView, R.id.skz_shoutout_collected);
        view.setText(getString(
                R.string.skz_shoutout_collected, collected, shoutouts.length
        ));
    }


    /**
     * Needs mProfile and mRootView to be set. It is called only from the profile success callback.
     */
    private void initProfile() {
        //Set the user's avatar and username
        TextView username = byId(mRootView, R.id.skz_shoutout_username);
        username.setText(mProfile.getUsername());

        ImageView avatar = byId(mRootView, R.id.skz_shoutout_avatar);
        Picasso.get()
                .load(mProfile.getAvatarUrl())
                .fit()
                .into(avatar);

        //init joined date
        TextView joined = byId(mRootView, R.id.skz_shoutout_joined);
        // Month and day have no padding, the year has two digits, and the date is formatted in the
        // default locale.
        SimpleDateFormat userJoined = new SimpleDateFormat("M/d/yy", Locale.getDefault());
        joined.setText(getString(R.string.skz_profile_joined,
                userJoined.format(mProfile.getJoinedDate())));

        //init users shoutout
        mTaunt = byId(mRootView, R.id.skz_shoutout_taunt_text);
        mTaunt.setText(mProfile.getShoutout());
    }

    public static ShoutoutsFragment newInstance() {
        return new ShoutoutsFragment();
    }

    /**
     * Runs after onCreateView, so mRootView exists before either callback writes into it. It needs
     * mUser from onAttach for both ids.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRequestingProfile = true;
        mUserApi.getUserProfile(mUser.getId(), mProfileCallback);
        mRequestingShoutouts = true;
        mUserApi.getShoutouts(mUser.getId(), getShoutoutsCallback());
        showProgressModal();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Takes the cached user so that its id is available before the fresh copy from onResume
        // arrives.
        mUser = LanravoUserPreferences.instance(activity).getUser();
        mUserApi = LanravoApplicationDelegate.getApiClient().user();
    }

    @Override
    public boolean onBackPressed() {
        return mIsBusy;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_shoutouts, container, false);

        ImageView bg = byId(mRootView, R.id.skz_shoutouts_bg);
        Picasso.get()
                .load(R.drawable.bg_app)
                .fit()
                .into(bg);

        setRecyclerView(byId(mRootView, R.id.shoutout_list));

        LinearLayoutManager viewManager = new LinearLayoutManager(getActivity());
        getRecyclerView().setLayoutManager(viewManager);

        // Restores the adapter from saved state, so the first shoutout response then takes the
        // swap path.
        if (savedInstanceState != null) {
            setAdapter(new ShoutoutAdapter(getActivity(), savedInstanceState, this));
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes mUser on each resume, so the balance check in onShoutoutClicked uses current
        // data. A failure only logs and keeps the old user.
        mUserApi.getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                mUser = user;
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log("Shoutouts:","d","updating the user endpoint failed.");
            }
        });
    }

    @Override
    public void onShoutoutClicked(final Shoutout aShoutout) {

        // When offline, the dialog's positive button calls this method again with the same
        // shoutout, so connectivity is checked again.
        if(Device.getNetworkConnectionState(getActivity().getApplicationContext())) {
            // Ownership is checked first. A price equal to the balance is allowed: a price of 100
            // with a balance of 100 opens the purchase dialog.
            if (aShoutout.isOwned()) {
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_CHANGE_SHOUTOUT");
                mUserApi.updateUserShoutout(mUser.getId(), aShoutout.getId(), Shoutout.createActivateShoutOut(), getUpdateUserShoutoutCallback());
            } else if (aShoutout.getPrice() > mUser.getZBalance()) {
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_PURCHASE_SHOUTOUT_START");
                GeneralAlertDialog.newInstance(
                        getString(R.string.skz_shoutout_not_enough_z),
                        getString(R.string.skz_shoutout_earn_more_z),
                        getString(R.string.skz_sign_in_okay)
                ).show(getFragmentManager(), GeneralAlertDialog.TAG);
            } else {
                LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("PROFILE_PURCHASE_SHOUTOUT_START");
                DialogFragment fragment = ShoutoutPurchaseDialog.newInstance(aShoutout);
                // Setting the target fragment lets the dialog find this fragment through
                // getTargetFragment.
                fragment.setTargetFragment(this, 0);
                fragment.show(getFragmentManager(), "shoutout_purchase_dialog");
            }
        }else {
            GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog) {
                    onShoutoutClicked(aShoutout);
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog) {
                    //No Action needed, closes dialog
                }
            };

            DialogFragment dialog = GeneralAlertDialog.newInstance(
                    getString(R.string.skz_connection_problem),
                    getString(R.string.skz_no_internet_connection), null);
            // The listener is set statically on GeneralAlertDialog, not on the dialog instance
            // created above.
            GeneralAlertDialog.setListener(listener);
            dialog.show(getFragmentManager(),GeneralAlertDialog.TAG);
        }
    }



    @Override
    public void onShoutoutPicked(Shoutout shoutout) {
        mIsBusy = true;
        // Looked up again because mTaunt is still unset if the profile has not loaded yet.
        mTaunt = byId(mRootView, R.id.skz_shoutout_taunt_text);
        mTaunt.setText(shoutout.getText());
        showProgressModal();
        mRequestingShoutouts = true;
        mUserApi.getShoutouts(mUser.getId(), getShoutoutsCallback());
        LanravoModule.updateUser();
        mUserApi.updateUser(mUser.getId(),
                new UserApi.UserPatch(),
                new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        mUser = user;
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStack();
                        }
                        LanravoModule.pushPlayerProfileOTA();
                        mIsBusy = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mIsBusy = false;
                    }
                }
        );
    }
}
