/*
 * Loads a user's trophies and lists them, with two toggle buttons switching between claimed and
 * not-yet-claimed ones, and shows an earned/total header built from the user's profile. On first
 * creation it requests the trophies behind a modal progress dialog, moves AWARDED ones to the
 * front, shows the unclaimed set and may show a tutorial once. The trophyItems array is the shared
 * state: filtering, the tutorial shortcut and claim replacement all read it, and it is saved to
 * the bundle once loaded. A claim goes through onTrophyClaim to the API, refreshes the profile and
 * shows a claimed dialog targeted at this fragment; onTrophyClaimClicked then swaps the returned
 * trophy into the array and re-filters.
 */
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
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.TrophyClaimedDialog;
import com.lanravo.fragment.dialog.TrophyTutorialDialog;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.trophies.TrophyAdapter;
import com.lanravo.trophies.TrophyClaimListener;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.ContraUtils;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.LanravoError;

/**
 * This is the entry fragment into the Trophy feature. It shows all the trophies obtained to date
 * with toggles between earned or available ones. A progress bar reflects the number of trophies
 * collected over the whole collection.
 */
public class TrophyHomeFragment extends RecyclerViewFragment implements BackStackMonitor,
        TrophyAdapter.OnTrophyClickListener, TrophyClaimListener, TrophyTutorialListener {

    /**
     * Bundle keys; USER_ID is read both from the fragment arguments and from saved state, TROPHIES
     * only from saved state.
     */
    private static final String TROPHIES = ".userTrophies";
    private static final String USER_ID = ".userID";

    /**
     * Full trophy list, AWARDED ones first after a fresh load; null until loaded or restored,
     * which the toggle buttons check before filtering.
     */
    private Trophy[] trophyItems;
    private TrophyAdapter trophiesItemAdapter;
    private ProgressBar trophiesProgress;
    private FontTextView progressLbl;
    /**
     * Latest profile from getUserProfile, read only by updateHeader.
     */
    private UserProfile userProfile;

    private FontButton completedBtn;
    private FontButton upcomingBtn;

    /**
     * Set only when no USER_ID argument was given; requests always use userId.
     */
    private User user;
    private LanravoUserPreferences prefs;
    private String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = LanravoUserPreferences.instance(getActivity());

        // An id in the arguments shows that user's trophies, otherwise the stored user's;
        // onTrophyClaim later compares userId with the stored user's id, so claims work only on
        // one's own list.
        if(getArguments() != null && getArguments().containsKey(USER_ID)) {
            userId = getArguments().getString(USER_ID);
        } else {
            user = prefs.getUser();
            userId = user.getId();
        }

        // Tracking my trophies view
        ContraUtils.log(TrophyHomeFragment.class.getSimpleName(), "d", String.format("trackEventForUser: TROPHIES_VIEW"));
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("TROPHIES_VIEW");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skz_fragment_trophy_home, container, false);

        ImageView bg = byId(view, R.id.skz_trophy_bg);
        Picasso.get().load(R.drawable.bg_app).fit().into(bg);

        trophiesProgress = byId(view, R.id.skz_trophy_progressbar);
        progressLbl = byId(view, R.id.skz_trophy_progress_lbl);

        setRecyclerView(byId(view, R.id.skz_trophy_recyclerview));
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

        // Shows every trophy whose state is not CLAIMED, AWARDED ones included; clicks before the
        // list loads are ignored.
        upcomingBtn = byIdWithClick(view, R.id.UPCOMING, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trophyItems != null) {
                    completedBtn.setSelected(false);
                    upcomingBtn.setSelected(true);
                    filterTrophiesCollectionByClaimState(false);
                }
            }
        });
        // Starts selected to match the unclaimed list that a fresh load displays.
        upcomingBtn.setSelected(true);

        // Shows only trophies whose state is CLAIMED, compared without case.
        completedBtn = byIdWithClick(view, R.id.COMPLETED, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trophyItems != null) {
                    completedBtn.setSelected(true);
                    upcomingBtn.setSelected(false);
                    filterTrophiesCollectionByClaimState(true);
                }
            }
        });
        completedBtn.setSelected(false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setting title (not using actionbar)
        getActivity().setTitle(R.string.skz_trophies_title);

        // On restore with saved trophies the saved array and id are reused and no request is
        // made; the adapter rebuilds from the same bundle.
        if (savedInstanceState != null && savedInstanceState.containsKey(TROPHIES)) {
            Parcelable[] savedTrophies = savedInstanceState.getParcelableArray(TROPHIES);
            // getParcelableArray returns a Parcelable[]; copying into a Trophy[].class array
            // yields a real Trophy[], where a plain cast would throw ClassCastException.
            trophyItems = Arrays.copyOf(savedTrophies, savedTrophies.length, Trophy[].class);
            userId = savedInstanceState.getString(USER_ID);
            setAdapter(new TrophyAdapter(getActivity(), savedInstanceState, this));
        } else {
            ProgressModalDialog.show(getFragmentManager());
            // Captured here and used by both callbacks to dismiss the progress dialog and show the
            // tutorial.
            final FragmentManager fragmentManager = getFragmentManager();
            LanravoApplicationDelegate.getApiClient().user().getTrophies(userId, new LanravoCallback<Trophy[]>(getActivity()) {
                @Override
                public void success(Trophy[] trophies) {
                    ProgressModalDialog.dismiss(fragmentManager);
                    trophyItems = moveAwardedTrophiesTop(trophies);
                    filterTrophiesCollectionByClaimState(false);

                    // if the user hasn't seen the tutorial before and has available trophies, show this to educate
                    if (!prefs.hasSeenTrophies() && hasAvailableTrophiesCollection()) {
                        DialogFragment dialogFragment = TrophyTutorialDialog.newInstance();
                        // Targets this fragment so the tutorial can reach its
                        // TrophyTutorialListener, whose onTrophyTutorialClicked claims the first
                        // trophy.
                        dialogFragment.setTargetFragment(TrophyHomeFragment.this, 0);
                        dialogFragment.show(fragmentManager, "tutorial");
                    }
                }

                @Override
                public void failure(LanravoError lanravoError) {
                    ProgressModalDialog.dismiss(fragmentManager);
                }
            });
        }

        // Runs on every activity creation, restores included, so the header is always refetched.
        getUserProfile();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        HomeActivity.emitRCTDeviceEvent("HomeScreenDidAppear");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before the trophies load, so a restore then requests them again.
        if (trophyItems != null) {
            outState.putParcelableArray(TROPHIES, trophyItems);
            // The id is saved next to the trophies so a restore requests the profile for the same
            // user.
            outState.putString(USER_ID, userId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTrophyClaim(final Trophy trophy) {
        // only allow claims on available and AWARDED trophies
        if (userId.equalsIgnoreCase(prefs.getUser().getId())  && trophy.getState().equalsIgnoreCase("AWARDED")) {
            UserApi userApi = LanravoApplicationDelegate.getApiClient().user();

            // The request body is a fresh claim trophy; the tapped trophy is identified only by
            // its id in the call.
            Trophy claimTrophy = Trophy.createClaimTrophy();

            final FragmentActivity activity = getActivity();
            final FragmentManager fragmentManager = getFragmentManager();
            ProgressModalDialog.show(fragmentManager);

            // claim this individual trophy item
            userApi.claimTrophy(userId, trophy.getId(), claimTrophy, new LanravoCallback<Trophy>(activity) {
                @Override
                public void success(final Trophy trophy) {
                    // This parameter shadows the outer trophy, so the claimed dialog shows the
                    // server's returned trophy.
                    ProgressModalDialog.dismiss(fragmentManager);

                    // refresh the user profile
                    getUserProfile();

                    // show claimed dialog for respond to when its been claimed
                    DialogFragment dialogFragment = TrophyClaimedDialog.newInstance(trophy);
                    dialogFragment.setTargetFragment(TrophyHomeFragment.this, 0);
                    dialogFragment.show(fragmentManager, "claimed");

                    // update the amount of unclaimed trophies that user has
                    prefs.decrementUnclaimedTrophiesCount();
                }

                @Override
                public void failure(LanravoError lanravoError) {
                    // On failure only the progress dialog closes; the list and header stay as they
                    // were.
                    ProgressModalDialog.dismiss(fragmentManager);
                }
            });
        }
    }

    // filter trophies into two lists of claimed and unclaimed
    private void filterTrophiesCollectionByClaimState(boolean claimed) {
        // Rebuilds a new adapter from trophyItems on every call, keeping order; claimed=true keeps
        // CLAIMED states, false keeps every other state.
        List<Trophy> result = new ArrayList<>();
        for (Trophy trophy : trophyItems) {
            if (claimed == trophy.getState().equalsIgnoreCase("CLAIMED")) result.add(trophy);
        }

        Trophy[] arr = new Trophy[result.size()];
        result.toArray(arr);

        trophiesItemAdapter = new TrophyAdapter(getActivity(), arr, this);
        setAdapter(trophiesItemAdapter);
    }

    // move any AWARDED trophies to the top of the list
    private Trophy[] moveAwardedTrophiesTop(Trophy[] trophies) {
        // Each AWARDED trophy is inserted at index 0, others appended: [A CLAIMED, B AWARDED, C
        // CLAIMED, D AWARDED] gives [A], [B, A], [B, A, C], then [D, B, A, C], so AWARDED ones end
        // up reversed.
        List<Trophy> result = new ArrayList<>();

        // Re-configure order of display when new unclaimed trophies were awarded
        for (Trophy t : trophies) {
            if (t.getState().equalsIgnoreCase("AWARDED")) result.add(0, t);
            else result.add(t);
        }

        Trophy[] arr = new Trophy[result.size()];
        result.toArray(arr);
        return arr;
    }

    private void getUserProfile() {
        // Called after the initial load and after each successful claim; a failure leaves the
        // header unchanged.
        LanravoApplicationDelegate.getApiClient().user().getUserProfile(userId, new LanravoCallback<UserProfile>(getActivity()) {
            @Override
            public void success(final UserProfile userProfile) {

                TrophyHomeFragment.this.userProfile = userProfile;
                updateHeader();
            }

            @Override
            public void failure(LanravoError lanravoError) {
            }
        });
    }

    /**
     * True when any trophy is AWARDED; gates the one-time tutorial and runs only after trophyItems
     * is set.
     */
    private boolean hasAvailableTrophiesCollection() {
        for (Trophy trophy : trophyItems) {
            if (trophy.getState().equalsIgnoreCase("AWARDED")) {
                return true;
            }
        }
        return false;
    }

    private void updateHeader() {
        int totalEarned = userProfile.getTrophiesEarned();
        int total = userProfile.getTrophiesTotal();

        // update progress bar trophies earned / total
        trophiesProgress.setProgress((int) ((totalEarned / (float) total) * 100f));
        progressLbl.setText(totalEarned + "/" + total);
    }

    private void updateClaimedTrophy(Trophy claimedTrophy) {
        // Replaces every trophy whose id matches without case, keeping its position, and assigns a
        // new array to trophyItems.
        List<Trophy> tempTrophies = new ArrayList<>();
        for (Trophy trophy : trophyItems) {
            if ((trophy.getId().equalsIgnoreCase(claimedTrophy.getId()))) tempTrophies.add(claimedTrophy);
            else tempTrophies.add(trophy);
        }
        trophyItems = new Trophy[tempTrophies.size()];
        tempTrophies.toArray(trophyItems);
    }

    @Override
    public String getTitle() {
        return "TROPHY";
    }

    // -- Trophy Tutorial Listener --
    @Override
    public void onTrophyTutorialClicked() {
        // After moveAwardedTrophiesTop, index 0 holds an AWARDED trophy whenever one exists, so
        // this claims the last AWARDED trophy in server order.
        if (trophyItems.length > 0 && trophyItems[0].getState().equalsIgnoreCase("AWARDED")) {
            onTrophyClaim(trophyItems[0]);
        }
    }

    // -- Trophy Claim listener --
    @Override
    public void onTrophyClaimClicked(Trophy claimedTrophy) {
        LanravoModule.updateUser();

        // replace the claimed trophy in the collection
        updateClaimedTrophy(claimedTrophy);

        // A trophy that is now CLAIMED drops out of the unclaimed list shown here.
        filterTrophiesCollectionByClaimState(false);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }

}
