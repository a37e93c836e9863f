package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.trophies.TrophyAdapter;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.ContraUtils;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows another user's earned trophies, with a header for their avatar, name and progress. The
 * list is built from two requests made one after the other: the other user's trophies first, then
 * the local user's trophies.
 */
public class GeneralTrophiesFragment extends RecyclerViewFragment {

    public static final String USER_ID = ".userID";
    private Trophy[] mOtherUserTrophies;
    private int[] mIndexOfOtherTrophies;
    /**
     * Filled only by filterEarnedTrophies, in the same order as mOtherUserTrophies. Each index
     * stored in mIndexOfOtherTrophies therefore points into that array.
     */
    private ArrayList<String> mOtherUserEarnedTrophyIds;   //  For saving the ids of the other-user earned trophies
    private ProgressBar trophiesProgress;
    private FontTextView progressLbl;
    private UserProfile mUserProfile;
    private AutoResizeTextView mUserName;
    private ImageView mAvatar;

    private UserApi mUserApi;

    private String mOtherUserId;
    private User user;
    private String MY_TROPHIES = "mytrophies";
    private String INDEX_OF_OTHER_TROPHIES = "othertrophies";

    /**
     * Checks if the current instance of the user profile has been initialized. If not, it makes another new call to get the user profile of the other user, because the user-info is needed for the header (progress bar).
     * Do note #updateHeader is called after a successful network call
     * Second call is made here if earlier call for any reason failed.
     */
    private void checkUserProfile() {

        // A profile that has already loaded is never fetched again, so retry handlers can call
        // this freely.
        if (mUserProfile == null) {

            LanravoApplicationDelegate.getApiClient().user().getUserProfile(mOtherUserId, new Callback<UserProfile>() {
                // The activity is captured when the request starts. The callback then checks both
                // this and isAdded() so a detached fragment is never touched.
                final FragmentActivity activity = getActivity();

                @Override
                public void success(UserProfile userProfile, Response response) {
                    if (activity != null && isAdded() ) {

                        mUserProfile = userProfile;
                        updateHeader();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    String TAG = getClass().getSimpleName();
                    ContraUtils.log(TAG, "d", "Error in getting profile for trophy-home of other user.");

                }
            });
        }
    }

    /**
     * return filtered trophies, only earned trophies are returned
     */

    private Trophy[] filterEarnedTrophies(Trophy[] allOtherTrophies) {

        List<Trophy> filteredTrophies = new ArrayList<Trophy>();

        for (Trophy trophy : allOtherTrophies) {
            if (trophy.isClaimed()) {
                filteredTrophies.add(trophy);
                // The ids are appended and never cleared. A second run in the same instance would
                // leave stale ids at the front, and indexOf would return positions from the
                // earlier list.
                mOtherUserEarnedTrophyIds.add(trophy.getId());
            }
        }
        return filteredTrophies.toArray(new Trophy[filteredTrophies.size()]);
    }

    /**
     * set-up an index array holding, for each trophy the local user has claimed that the other user has also earned, its position in the other-user's earned trophy list.
     * this index array is a parameter of the RecyclerView adapter
     */
    private void filterIndexOfEarned(Trophy[] myTrophies) {
        List<Trophy> trophies = Arrays.asList(myTrophies);
        List<Integer> localUserEarnedTrophiesIndices = new ArrayList<Integer>();
        for (Trophy trophy : trophies) {
            int index;
            // indexOf returns the first match, so a duplicate id always maps to its first position
            // in the other user's earned list.
            if (trophy.isClaimed() && (index = (mOtherUserEarnedTrophyIds.indexOf(trophy.getId()))) != -1) {
                localUserEarnedTrophiesIndices.add(index);
            }
        }

        // The list is unboxed into an int[] so it can go to the adapter and into a Bundle. Its
        // length counts the trophies both users have claimed; for example, 3 shared trophies give
        // a length of 3.
        int[] filteredIndexArray = new int[localUserEarnedTrophiesIndices.size()];
        for (int i = 0; i < filteredIndexArray.length; i++) {
            filteredIndexArray[i] = localUserEarnedTrophiesIndices.get(i);
        }
        mIndexOfOtherTrophies = filteredIndexArray;
    }

    /**
     * Gets all the trophies of the other user and filters them to only have the earned trophies
     */
    private void getTrophies() {
        // The modal stays open across both requests. It is dismissed on a failure here, in the
        // detached branch, or in updateMyTrophies' callback once the chain succeeds.
        ProgressModalDialog.show(getFragmentManager());
        mUserApi.getTrophies(mOtherUserId, new Callback<Trophy[]>() {

            final FragmentActivity activity = getActivity();
            // The manager is captured now because getFragmentManager() can return null after the
            // fragment detaches, and the dismiss still needs it.
            final FragmentManager fragmentManager = getFragmentManager();


            @Override
            public void success(Trophy[] trophies, Response response) {
                if (activity != null && isAdded() ) {

                    // This must finish before updateMyTrophies runs, because matching the local
                    // trophies depends on the other user's earned ids.
                    mOtherUserTrophies = filterEarnedTrophies(trophies);

                    updateMyTrophies(activity);

                } else {
                    ProgressModalDialog.dismiss(fragmentManager);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressModalDialog.dismiss(fragmentManager);
                if (activity != null && isAdded() ) {

                    GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                        @Override
                        public void onDialogPositiveClick(DialogFragment dialog) {

                            dialog.dismiss();

                            // A retry re-runs the whole chain and also re-fetches the profile in
                            // case that request failed too.
                            getTrophies();
                            checkUserProfile();
                        }

                        @Override
                        public void onDialogNegativeClick(DialogFragment dialog) {
                        }
                    };

                    GeneralAlertDialog customDialog = GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
                    GeneralAlertDialog.setListener(listener);
                    customDialog.show(fragmentManager);
                }
            }
        });
    }

    /**
     * Updates the header from the user profile of the other user
     */
    private void updateHeader() {

        final int achievedTrophies = mUserProfile.getTrophiesEarned();
        final int totalTrophies = mUserProfile.getTrophiesTotal();

        //  set-up avatar
        Picasso.get().load(mUserProfile.getAvatarUrl()).fit().into(mAvatar);
        //  set-up name
        mUserName.setText(mUserProfile.getUsername());

        //  set-up progress bar
        trophiesProgress.setProgress((int) ((float) achievedTrophies / totalTrophies * 100f));
        progressLbl.setText(String.format(getString(R.string.skz_progressbar_format), achievedTrophies, totalTrophies));
    }

    /**
     * UserAPI method which gets the trophies of the local user and finds any matches with trophies of the other-user.
     * Do note #filterIndexOfEarned is called after a successful network call.
     */
    private void updateMyTrophies(final FragmentActivity activity) {

        mUserApi.getTrophies(user.getId(), new Callback<Trophy[]>() {

            final FragmentManager fragmentManager = getFragmentManager();


            @Override
            public void success(Trophy[] trophies, Response response) {
                // The modal is dismissed before the isAdded check so it never stays up after a
                // detach.
                ProgressModalDialog.dismiss(fragmentManager);
                if (activity != null && isAdded() ) {
                    filterIndexOfEarned(trophies);
                    setAdapter(new TrophyAdapter(getActivity(), mOtherUserTrophies, mIndexOfOtherTrophies));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressModalDialog.dismiss(fragmentManager);
                if (activity != null && isAdded() ) {

                    GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                        @Override
                        public void onDialogPositiveClick(DialogFragment dialog) {

                            dialog.dismiss();

                            // A retry repeats only the local-user request, because the other
                            // user's trophies are already filtered.
                            updateMyTrophies(activity);
                            checkUserProfile();
                        }

                        @Override
                        public void onDialogNegativeClick(DialogFragment dialog) {
                        }
                    };

                    GeneralAlertDialog customDialog = GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
                    GeneralAlertDialog.setListener(listener);
                    customDialog.show(fragmentManager);
                }
            }
        });
    }


    public GeneralTrophiesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(USER_ID)) {
            mOtherUserId = getArguments().getString(USER_ID);
            // The local user comes from stored preferences, and updateMyTrophies dereferences it.
            // Without a USER_ID argument both stay null.
            user = LanravoUserPreferences.instance(getActivity()).getUser();
        } else {
            String TAG = GeneralTrophiesFragment.class.getSimpleName();
            ContraUtils.log(TAG, "d", "Existing USER_ID must be guaranteed!");
        }
        mUserApi = LanravoApplicationDelegate.getApiClient().user();
    }

    /**
     * Initializes the fragment layout with all of its widgets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skz_fragment_trophies_for_other_user, container, false);

        //  background
        ImageView background = byId(view, R.id.skz_trophy_bg);
        Picasso.get().load(R.drawable.bg_app).fit().into(background);

        trophiesProgress = byId(view, R.id.skz_trophy_progressbar);
        progressLbl = byId(view, R.id.skz_trophy_progress_lbl);
        mAvatar = byId(view, R.id.skz_trophies_other_user_avatar);
        mUserName = byId(view, R.id.skz_trophies_other_user_name);
        mUserName.setMinTextSize(80f);
        setRecyclerView(byId(view, R.id.skz_trophy_recyclerview));

        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.skz_trophies_title);

        // The id list is recreated here and is not saved with the instance state. After a restore
        // with saved arrays it stays empty, and only those arrays are reused.
        mOtherUserEarnedTrophyIds = new ArrayList<String>();

        if (savedInstanceState != null && savedInstanceState.containsKey(MY_TROPHIES)) {

            // These keys must match the ones written when the state is saved. A restored state
            // skips both network requests but still checks the profile.
            Parcelable[] savedTrophies = savedInstanceState.getParcelableArray(MY_TROPHIES);
            mOtherUserTrophies = Arrays.copyOf(savedTrophies, savedTrophies.length, Trophy[].class);
            mIndexOfOtherTrophies = savedInstanceState.getIntArray(INDEX_OF_OTHER_TROPHIES);
            mOtherUserId = savedInstanceState.getString(USER_ID);

            setAdapter(new TrophyAdapter(getActivity(), mOtherUserTrophies, mIndexOfOtherTrophies));
        } else {
            getTrophies();
        }
        checkUserProfile();
    }


}
