package com.lanravo.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.ViewUtils;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class MenuDrawerFragment extends Fragment {

    /**
     * Badge label shown for counts above MAX_BADGE_COUNT; for example, 12 is displayed as "9+".
     */
    public static final String BADGE_OVERFLOW_STRING = "9+";
    public static final int MAX_BADGE_COUNT = 9;
    public static final String TROPHIES = "TROPHIES";
    public static final String HELP = "HELP";
    public static final String CHAT = "CHAT";
    // Hashmap to store the unread counts of trophies, support messages and chats
    private HashMap<String, Integer> badgeCounts;
    private NavigationDrawerCallbacks mCallbacks;
    private View mRootView;
    private TextView badgeAchievementsCell;
    private TextView badgeChatCell;
    private TextView badgeHelpCell;
    private boolean isVCOnly;
    private boolean isChatEnabled;
    /**
     * Icon corner radius before scaling for screen density in themeSingleIcon.
     */
    private static final float CORNER_RADIUS = 5;




    protected View.OnClickListener mListener = view -> {
        // Handle nav item click
        handleNavItemClick(view);
    };

    protected View.OnClickListener mProfilePageListener = view -> {
        // Open the player profile
        openProfile(view);

    };

    protected View.OnClickListener mChatListener = view -> {
        // Open the chat lobby
        openChatLobby(view);
    };

    protected View.OnClickListener mLegalListener = view -> {
        // Show the legal dialog
        showLegalDialog(view);
    };


    /**
     * Navigates to the chat screen */
    private void openChatLobby(View view) {
        DrawerLayout layout = getActivity().findViewById(R.id.drawer_layout);
        layout.closeDrawer(Gravity.END);
        WritableMap eventParams = new WritableNativeMap();
        eventParams.putString("otaEvent", "LaunchChatLobby");
        HomeActivity.emitRCTDeviceEvent("DisplayOTAFromSideMenu", eventParams);
        // Pops the top back-stack entry after handing navigation off to the React side.
        getFragmentManager().popBackStack();
    }

    /**
     * Initializes global fields for this class
     */
    private void assignGlobalFields() {
        // Must run after mRootView is inflated, because the badge views are looked up from it.
        badgeCounts = new HashMap<>();
        isVCOnly = LanravoPreferences.instance(getContext()).isVirtualCurrencyOnly();
        final Map<String, String> settings = LanravoPreferences.instance(getContext()).getSettings();
        // Chat counts as enabled only for the exact string "TRUE"; a missing key or any other
        // value disables it.
        isChatEnabled =
                settings.containsKey("playerChat.enabled") && settings.get("playerChat.enabled")
                        .equals("TRUE");
        badgeAchievementsCell = (TextView) ViewUtils.byId(mRootView, R.id.achievements_badge_text);
        badgeChatCell = (TextView) ViewUtils.byId(mRootView, R.id.chat_badge_text);
        badgeHelpCell = (TextView) ViewUtils.byId(mRootView, R.id.help_badge_text);
    }

    /**
     * Shows an alert dialog with a legal agreement
     */
    private void showLegalDialog(View view) {
        ContraUtils.log(MenuDrawerFragment.class.getSimpleName(), "d", "trackEventForUser: MENU_LEGAL");
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_LEGAL");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.legal_dialog_message)
                .setTitle(R.string.legal_dialog_title)
                .setPositiveButton(R.string.legal_dialog_confirm, (dialog, id) -> {
                    onLegalDialogConfirmed(dialog, id);
                })
                .setNegativeButton(R.string.legal_dialog_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Handles the opening of a different menu item
     */
    private void handleNavItemClick(View view) {
        // Resets the main React navigator before the host handles the chosen item.
        HomeActivity.emitRCTDeviceEvent("PopMainNavigatorToRoot");
        if (mCallbacks != null) {
            mCallbacks.onNavItemSelected(view.getId(), badgeCounts);
        }
    }

    /**
     * Opens the profile page
     */
    private void openProfile(View view) {
        ContraUtils.log(MenuDrawerFragment.class.getSimpleName(), "d", "trackEventForUser: MENU_PROFILE");
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_PROFILE");
        DrawerLayout layout = getActivity().findViewById(R.id.drawer_layout);
        layout.closeDrawer(Gravity.END);
        WritableMap eventParams = new WritableNativeMap();
        eventParams.putString("otaEvent", "ShowPlayerProfile");
        HomeActivity.emitRCTDeviceEvent("DisplayOTAFromSideMenu", eventParams);
        getFragmentManager().popBackStack();
    }

    /**
     * Sets the OnClick Listeners for each item
     */
    private void setViewClickListeners() {

        // Virtual-currency-only apps have no "My Friends" option
        if (!isVCOnly) {
            // When isVCOnly is true, the Friends row gets no listener; setupStateBasedViews hides
            // it as well.
            mRootView.findViewById(R.id.menu_friends).setOnClickListener(mListener);
        }
        // Check if chat feature is enabled
        if (isChatEnabled) {
            // The Chat row is only clickable when chat is enabled, matching setupStateBasedViews,
            // which hides it otherwise.
            mRootView.findViewById(R.id.menu_chat).setOnClickListener(mChatListener);
        }
        //Open Legal Dialog
        mRootView.findViewById(R.id.menu_legal).setOnClickListener(mLegalListener);
        //Open Profile Page
        mRootView.findViewById(R.id.menu_profile).setOnClickListener(mProfilePageListener);

        mRootView.findViewById(R.id.menu_achievements).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_account).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_replay_beta).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_help).setOnClickListener(mListener);
        mRootView.findViewById(R.id.menu_exit).setOnClickListener(mListener);
    }

    /**
     * Sets up the state of various views based on user preferences
     */
    private void setupStateBasedViews() {
        LanravoPreferences preferences = LanravoPreferences.instance(getActivity());

        // Hide badges initially
        badgeAchievementsCell.setVisibility(View.INVISIBLE);
        badgeChatCell.setVisibility(View.INVISIBLE);
        badgeHelpCell.setVisibility(View.INVISIBLE);

        // Disable Friends menu for VC only apps
        if (isVCOnly) {
            mRootView.findViewById(R.id.menu_friends).setVisibility(View.GONE);
            mRootView.findViewById(R.id.nav_div_friends).setVisibility(View.GONE);
        }

        // Disable chat menu for chat disabled apps
        if (!isChatEnabled) {
            mRootView.findViewById(R.id.menu_chat).setVisibility(View.GONE);
            mRootView.findViewById(R.id.nav_div_chat).setVisibility(View.GONE);
        }

        // Disable exit option
        if (!preferences.isExitAllowed()) {
            mRootView.findViewById(R.id.menu_exit_frame).setVisibility(View.GONE);
        }

        // If replay beta not enabled, don't show these items
        if (!preferences.replayBetaEnabled()) {
            mRootView.findViewById(R.id.menu_replay_beta).setVisibility(View.GONE);
            mRootView.findViewById(R.id.nav_div_replay_beta).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the badge count on Menu Drawer
     *
     * @param textView TextView to show the badge count
     * @param value    countValue
     */
    private void showBadgeCount(TextView textView, String value) {
        // Show "9+" when the count exceeds maxBadgeCount
        if (Integer.valueOf(value) > MAX_BADGE_COUNT) {
            value = BADGE_OVERFLOW_STRING;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(String.valueOf(value));
    }

    /**
     * Themes each cell for MenuDrawerFragment
     */
    private void themeCells() {
        themeIcons();
        themeText();
        themeSubtext();
    }

    /**
     * Themes all the icons of the nav drawer
     */
    private void themeIcons() {
        themeSingleIcon(R.id.menu_profile_icon);
        themeSingleIcon(R.id.menu_achievements_icon);
        themeSingleIcon(R.id.menu_legal_icon);
        themeSingleIcon(R.id.menu_chat_icon);
        themeSingleIcon(R.id.menu_friends_icon);
        themeSingleIcon(R.id.menu_account_icon);
        themeSingleIcon(R.id.menu_replay_beta_icon);
        themeSingleIcon(R.id.menu_help_icon);
    }

    /**
     * Themes the cell's left icon
     *
     * @param id - int id for the view's icon that requires theming
     */
    private void themeSingleIcon(int id) {
        GradientDrawable buttonGradientDrawable = ThemeStyleManager.getBtnGradientTwo();
        // Scales the radius by xdpi / 160, so 5 at 320 xdpi becomes 10 pixels. This uses the
        // physical horizontal dpi, not the density bucket.
        float radius = CORNER_RADIUS * (getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        // The drawable returned by getBtnGradientTwo is changed in place; if it is a shared
        // instance, every icon ends up with the last radius set.
        buttonGradientDrawable.setCornerRadius(radius);
        int buttonTextColor = ThemeStyleManager.getBtnTextColorTwo();
        ImageView imageView = (ImageView) mRootView.findViewById(id);
        imageView.setColorFilter(buttonTextColor);
        imageView.setBackground(buttonGradientDrawable);
    }

    /**
     * Themes the sub text view with the given id
     *
     * @param id - the id of the textView whose sub text requires theming
     */
    private void themeSingleSubTextView(int id) {
        Typeface fontPrimaryItalic = ThemeStyleManager.getFontPrimaryItalic(getContext());
        int fontSize = ThemeStyleManager.getFontSizeH5();
        int primaryTextColor = ThemeStyleManager.getTextColorPrimary();
        TextView textView = (TextView) ViewUtils.byId(mRootView, id);
        textView.setTypeface(fontPrimaryItalic);
        textView.setTextSize(fontSize);
        textView.setTextColor(primaryTextColor);
    }

    /**
     * Themes the text view with the given id
     *
     * @param id - the id of the textView that requires theming
     */
    private void themeSingleTextView(int id) {
        Typeface secondaryFont = ThemeStyleManager.getFontSecondary(getContext());
        int fontSize = ThemeStyleManager.getFontSizeH4();
        int primaryTextColor = ThemeStyleManager.getTextColorPrimary();
        TextView textView = (TextView) ViewUtils.byId(mRootView, id);
        textView.setTypeface(secondaryFont);
        textView.setTextSize(fontSize);
        textView.setTextColor(primaryTextColor);
    }

    /**
     * Themes all the sub text of the nav drawer
     */
    private void themeSubtext() {
        themeSingleSubTextView(R.id.nav_drawer_profile_subtext);
        themeSingleSubTextView(R.id.nav_drawer_achievements_subtext);
        themeSingleSubTextView(R.id.nav_drawer_legal_subtext);
        themeSingleSubTextView(R.id.nav_drawer_chat_subtext);
        themeSingleSubTextView(R.id.nav_drawer_friends_subtext);
        themeSingleSubTextView(R.id.nav_drawer_account_subtext);
        themeSingleSubTextView(R.id.nav_drawer_help_subtext);
    }

    /**
     * Themes all the text of the nav drawer
     */
    private void themeText() {
        themeSingleTextView(R.id.nav_drawer_profile_text);
        themeSingleTextView(R.id.nav_drawer_achievements_text);
        themeSingleTextView(R.id.nav_drawer_legal_text);
        themeSingleTextView(R.id.nav_drawer_chat_text);
        themeSingleTextView(R.id.nav_drawer_friends_text);
        themeSingleTextView(R.id.nav_drawer_account_text);
        themeSingleTextView(R.id.nav_drawer_help_text);
        themeSingleTextView(R.id.nav_drawer_replay_beta_text);
    }

    /**
     * Updates the achievements badge and support messages if the user exists
     */
    private void updateBadgeCountIfUserExists() {
        // Fetch and store the user, then fetch the user profile
        LanravoApplicationDelegate.getApiClient().user().getUser(new Callback<User>() {
            @Override
            public void success(final User user, final Response response) {
                // Stores the fresh user before the profile request; the badge counts below are
                // read back from LanravoUserPreferences.
                LanravoUserPreferences.instance(getActivity()).updateUser(user);
                LanravoApplicationDelegate.getApiClient().user().getUserProfile(user.getId(), new Callback<UserProfile>() {
                    @Override
                    public void success(UserProfile userProfile, Response profileResponse) {
                        // This runs asynchronously and may arrive after the view is destroyed or
                        // the fragment is detached, while updateBadgeCount still uses mRootView
                        // and getContext.
                        updateBadgeCount();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // do nothing
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement NavigationDrawerCallbacks; otherwise attaching
            // fails with a clearer message.
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        ColorDrawable colorDrawable = new ColorDrawable();
        int backgroundColor = ThemeStyleManager.getViewPrimaryColor();
        double opacity = 1.0;
        colorDrawable.setColor(LanravoStyleManager.applyOpacityToHexColor(backgroundColor, opacity));
        mRootView.setBackground(colorDrawable);
        // The order matters. Fields and badge views are assigned first, then visibility is set,
        // then listeners are set up according to those flags. The badge fetch fills in later.
        assignGlobalFields();
        setupStateBasedViews();
        setViewClickListeners();
        updateBadgeCountIfUserExists();
        themeCells();
        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks after detach never reach the old activity; handleNavItemClick
        // checks for null.
        mCallbacks = null;
    }

    public void setUp(DrawerLayout drawerLayout) {
        // set a custom shadow that overlays the main content when the navigation fragment
        // opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
    }

    /**
     * Updates badge count
     */
    public void updateBadgeCount() {
        // These re-lookups of the views shadow the fields of the same name.
        final TextView badgeAchievementsCell =
                mRootView.findViewById(R.id.achievements_badge_text);
        final TextView badgeHelpCell = mRootView.findViewById(R.id.help_badge_text);

        // Hide badges initially
        badgeAchievementsCell.setVisibility(View.INVISIBLE);
        badgeHelpCell.setVisibility(View.INVISIBLE);

        // Show unclaimed trophies & unread help messages
        int unclaimedTrophies = Math.round(LanravoUserPreferences.instance(getContext()).getUnclaimedTrophies());
        int unreadSupportMessages = Math.round(LanravoUserPreferences.instance(getContext()).getUnreadSupportMessages());

        // Update the HashMap counts
        badgeCounts.put(TROPHIES, unclaimedTrophies);
        badgeCounts.put(HELP, unreadSupportMessages);

        // Update badge count on Menu Drawer
        if (unclaimedTrophies > 0) {
            showBadgeCount(badgeAchievementsCell, String.valueOf(unclaimedTrophies));
        }

        if (unreadSupportMessages > 0) {
            showBadgeCount(badgeHelpCell, String.valueOf(unreadSupportMessages));
        }

        // Update chat lobby unread messages count
        updateChatBadgeCount();
    }

    /**
     * Updates the chat badge-count
     */
    public void updateChatBadgeCount() {
        // Set unread chat message count
        final TextView badgeChatCell = (TextView) mRootView.findViewById(R.id.chat_badge_text);
        // Hidden on every call, so the chat badge stays hidden when chat is disabled or the count
        // is zero.
        badgeChatCell.setVisibility(View.INVISIBLE);

        if (isChatEnabled) {
            int unreadChatMsgCount =
                    LanravoUserPreferences.instance(getContext()).getUnreadChatMessageCount();

            // Update chat message count on HashMap
            badgeCounts.put(CHAT, unreadChatMsgCount);

            // Update unread chat message count on drawer menu
            if (unreadChatMsgCount > 0) {
                showBadgeCount(badgeChatCell, String.valueOf(unreadChatMsgCount));
            }
        }
    }

    /**
     * Opens the legal URL once the user confirms the legal dialog.
     */
    private void onLegalDialogConfirmed(DialogInterface dialog, int id){
        try {
            String url = getResources().getString(R.string.legal_dialog_url);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getContext(),
                    getResources().getString(R.string.legal_dialog_error),
                    Toast.LENGTH_LONG).show();
            anfe.printStackTrace();
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when a cell is selected
         *
         * @param cellId       Id of cell
         * @param badgeCounts Hashmap containing the unread counts of Trophies, Messages & Chats
         */
        void onNavItemSelected(int cellId, HashMap<String, Integer> badgeCounts);
    }
}
