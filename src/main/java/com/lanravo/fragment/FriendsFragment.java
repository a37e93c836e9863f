/*
 * Shows the friend-invitation reward screen and lets the user share the invitation text.
 * onCreateView inflates the layout and makes this fragment the invite button's click listener.
 * onActivityCreated loads the stored user, shows a progress modal and requests the invitation; the
 * callback fills in the formatted reward and texts and caches the invitation in preferences. On a
 * request failure the cached invitation is shown instead, and the screen pops itself off the back
 * stack when there is nothing to show.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;

import java.text.DecimalFormat;

import retrofit.LanravoError;

public class FriendsFragment extends ThemeableFragment implements View.OnClickListener {

    private final static String ARG_SEEN = ".seenInvite";
    private UserApi userApi;
    private User user;
    private View rootView;
    private FriendInvitation friendInvitation;
    private LanravoPreferences prefs;
    private TextView rewardValue;
    private FontButton inviteButton;

    /**
     * The arguments bundle is attached first, so getArguments returns that same bundle for the
     * put.
     */
    public static FriendsFragment newInstance(boolean seenInvite) {
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.getArguments().putBoolean(ARG_SEEN, seenInvite);
        return fragment;
    }

    /**
     * Both paths end with either a filled screen or a back-stack pop, so the screen is never left
     * empty.
     */
    private LanravoCallback<FriendInvitation> getFriendInviteCallback() {
        return new LanravoCallback<FriendInvitation>(getActivity()) {
            @Override
            public void failure(LanravoError error) {
                // The modal is hidden before the isAdded check so it closes even when the fragment
                // has already left.
                hideProgressModal();
                if (!isAdded()) {
                    return;
                }
                if (prefs != null) {
                    // Falls back to the invitation cached by the last successful
                    // setupScreenForFriendInvite call.
                    friendInvitation = prefs.getFriendInvitation();
                    if (friendInvitation != null) {
                        setupScreenForFriendInvite();
                    } else {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void success(FriendInvitation friendInviteResponse) {
                // Stored even when the fragment is no longer added; a response that arrives after
                // detach leaves the modal to onDetach.
                friendInvitation = friendInviteResponse;
                if (isAdded()) {
                    hideProgressModal();
                    if (friendInvitation != null) {
                        setupScreenForFriendInvite();
                    } else {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            }
        };
    }

    /**
     * Needs a non-null friendInvitation and the rewardValue view set in onCreateView.
     */
    private void setupScreenForFriendInvite() {
        if (isAdded()) {
            // Pattern "$#0.00" always shows two decimals, e.g. 5 becomes "$5.00" and 0 "$0.00".
            String formattedSenderAmount = new DecimalFormat(
                    "$#0.00").format
                    (friendInvitation.getSenderAmount());
            rewardValue.setText(formattedSenderAmount);

            final AppCompatTextView bonusCashText = (FontTextView) byId(rootView, R.id.in_bonus_cash);
            if (bonusCashText != null) {
                bonusCashText.setText(getString(R.string.skz_friend_invitation_in_bonus_cash));
            }
            final AppCompatTextView descriptionText = (FontTextView) byId(rootView, R.id.description);
            if (descriptionText != null) {
                descriptionText.setText(
                        getString(R.string.skz_friend_invitation_for_each_friend));
            }
            // Caching here is what lets a later failed request still show the screen.
            if (prefs != null) {
                prefs.saveFriendInvitation(friendInvitation);
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_friends);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // prefs is assigned before the request starts, so the callback can read and write the
        // cache.
        prefs = LanravoPreferences.instance(getActivity());
        ApiClient apiClient = LanravoApplicationDelegate.getApiClient();
        // A stored user is required, since its id is needed for the request.
        user = LanravoUserPreferences.instance(getActivity().getBaseContext()).getUser();
        userApi = apiClient.user();
        showProgressModal();
        userApi.getFriendInvitation(user.getId(), getFriendInviteCallback());
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until an invitation has been loaded.
        if (this.friendInvitation != null) {

            // Share the invitation message
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, friendInvitation.getImessage());
            sendIntent.setType("text/plain");
            String shareText = getString(R.string.skz_capture_age_prompt_your);
            startActivity(Intent.createChooser(sendIntent, shareText));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_friends_invitation, container, false);
        inviteButton = (FontButton) rootView.findViewById(R.id.inviteButton);
        rewardValue = (TextView) rootView.findViewById(R.id.rewardValue);
        inviteButton.setOnClickListener(this);
        if (rootView != null) {
            setupBackground(rootView, R.id.fragment_friends_invitation_background);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hideProgressModal();
    }
}
