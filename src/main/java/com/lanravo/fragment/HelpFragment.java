/*
 * Builds the themed help menu and sends each tapped entry to its screen or action: reset
 * tutorials, the game tutorial dialog, the FAQ, contact, or support messages. onAttach loads the
 * preferences and the stored user. onCreateView builds the menu at once only when a stored user
 * exists. onResume fetches the user from the server, builds or rebuilds the menu when needed and
 * refreshes the support-message badge. Contacting support needs an email, and a verified one when
 * the server setting asks for it; otherwise a prompt starts the save-account flow, whose
 * completion opens the contact screen.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoApi;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.RecyclerItemClickListener;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HelpFragment extends ThemeableFragment implements LanravoModule.SaveAccountFlowListener {
    /**
     * Argument key for the navigator name that is passed to the save-account flow; when it is
     * absent, the prompt uses "LanravoSDK".
     */
    public static final String NAVIGATOR = "navigator";
    public static final String IMAGE_GAME_TAG = "game_image_url";
    public static final String HELP = "HELP";
    /**
     * Settings key that turns on the verified-email rule for contacting support; only the exact,
     * case-sensitive value "TRUE" enables it.
     */
    public static final String EMAIL_REQUIRED = "email.verified.required.contactUs";
    private LanravoPreferences mPrefs;
    private LanravoUserPreferences mUserPrefs;
    private User mUser;
    private boolean mEmailRequired;
    /**
     * Set to true once the menu has been built, either in onCreateView or in onResume; a failed
     * user refresh uses it to decide whether to leave the screen.
     */
    private boolean mDidSetupUIOnCreate;
    private View mView;
    /**
     * Pending FAQ section title; showFAQ uses it once and then clears it.
     */
    private String initialFAQSection;
    private AccountMenuRecyclerAdapter recyclerAdapter;
    /**
     * Kept so that a rebuild can remove the previous listener before adding a new one, which stops
     * taps from being handled twice.
     */
    private RecyclerItemClickListener touchListener;
    /**
     * Passed to the save-account flow; the flow calls invokeCompletion on it when it finishes.
     */
    private LanravoModule.SaveAccountFlowListener mSaveAccountFlowListener = this;

    private LanravoApi lanravoApi;

    /**
     * The FAQ screen receives a lambda of this type that calls contactLanravo.
     */
    interface ContactLanraVoListener {
        void onContactLanraVo();
    }

    /**
     * Each pair holds (label string resource, icon drawable). The label id also serves as the
     * item's identity in onHelpItemSelected. Order: reset tutorial, game tutorial if the settings
     * hold "tutorial_image_url", FAQ, contact, then support messages if the user allows them. With
     * neither optional entry there are 3 items; with both there are 5.
     */
    private List<Pair<Integer, Integer>> getMenuItemsList() {
        List<Pair<Integer, Integer>> menuItems = new ArrayList<>();

        menuItems.add(new Pair<>(R.string.skz_help_reset_tutorial, R.drawable.ic_help_reset_tutorial));

        if (mPrefs.getSettings().containsKey("tutorial_image_url")) {
            menuItems.add(new Pair<>(R.string.skz_help_game_tutorial, R.drawable.ic_help_game_tutorial));
        }

        menuItems.add(new Pair<>(R.string.skz_help_faq, R.drawable.ic_help_faqs));
        menuItems.add(new Pair<>(R.string.skz_help_contact, R.drawable.ic_help_contact_us));

        if (mUser != null && mUser.shouldShowSupportMessages()) {
            menuItems.add(new Pair<>(R.string.skz_help_support_messages, R.drawable.ic_help_speech_bubble));
        }

        return menuItems;
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_menu_help);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // mUser may be null when no user is stored; onCreateView checks for that.
        mUser = LanravoUserPreferences.instance(activity).getUser();
        mUserPrefs = LanravoUserPreferences.instance(activity);
        mPrefs = LanravoPreferences.instance(activity);
        Map<String, String> settings = mPrefs.getSettings();
        // The containsKey check keeps equals from being called on null when the setting is
        // missing.
        mEmailRequired = settings.containsKey(EMAIL_REQUIRED) && settings.get(EMAIL_REQUIRED).equals("TRUE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_help, container, false);
        setupBackground(mView, R.id.help_center_screen);

        // Without a stored user, building the menu waits until onResume. recyclerAdapter stays
        // null until then, which is why updateSupportMessageState runs only after setup.
        if (null != mUser) {
            mDidSetupUIOnCreate = true;
            setupHelpMenuRecycler();
            updateSupportMessageState();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refreshed user is written to the preferences before the isAdded check, so it is
        // stored even when this screen is already gone.
        LanravoApplicationDelegate.getApiClient().user().getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                LanravoUserPreferences.instance(getActivity()).updateUser(user);
                // The screen may have been left before the user arrived; then its UI is not set up.
                if (!isAdded()) {
                    return;
                }
                User originalUser = mUser;
                mUser = user;
                // Thanks to short-circuiting, originalUser is read only when the menu already
                // exists. The rebuild also runs when support-message visibility changes, because
                // that visibility adds or removes a menu entry.
                if (!mDidSetupUIOnCreate ||
                    (originalUser.shouldShowSupportMessages() != mUser.shouldShowSupportMessages())) {
                    String TAG = getClass().getSimpleName();
                    ContraUtils.log(TAG, "d", "Setting up UI in the onResume instead");
                    mDidSetupUIOnCreate = true;
                    setupHelpMenuRecycler();
                }
                // Safe to call here, because the branch above makes sure the adapter exists.
                updateSupportMessageState();
            }

            @Override
            public void failure(RetrofitError error) {
                // If the menu was never built, a failed refresh pops this screen off the back
                // stack instead of leaving it empty.
                if (!mDidSetupUIOnCreate && isAdded()) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        // A pending FAQ section opens the FAQ right away; it does not wait for the user request to
        // finish.
        if (initialFAQSection != null) {
            showFAQ();
        }
    }

    private void setupHelpMenuRecycler() {
        RecyclerView recycler = byId(mView, R.id.help_menu_recycler);
        //set the accounts menu colors
        int backgroundColorPrimary = LanravoStyleManager.applyOpacityToHexColor(ThemeStyleManager.getViewPrimaryColor(), ThemeStyleManager.getOpacityTertiary());
        recycler.setBackgroundColor(backgroundColorPrimary);

        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        final List<Pair<Integer, Integer>> menuItemsList = getMenuItemsList();
        recyclerAdapter =
                new AccountMenuRecyclerAdapter(getContext(), menuItemsList);
        recycler.setAdapter(recyclerAdapter);

        // Removes the listener from any earlier build before the new one is attached.
        recycler.removeOnItemTouchListener(touchListener);
        touchListener = new RecyclerItemClickListener(getContext(),
                                                                                new RecyclerItemClickListener
                                                                                        .BaseItemClickListener() {
                                                                                    @Override
                                                                                    public void onItemClick(View view,
                                                                                                            int position) {
                                                                                        // Checks the position against the list captured in
                                                                                        // this call, which is the same list given to the
                                                                                        // adapter built here.
                                                                                        if (position <
                                                                                            menuItemsList.size()) {
                                                                                            Integer menuItem = menuItemsList
                                                                                                                       .get(position).first;
                                                                                            if (menuItem != null) {
                                                                                                onHelpItemSelected(menuItem);
                                                                                                // A tap restores the normal gradient after a
                                                                                                // touch-down darkened it; swiping outside the item
                                                                                                // restores it as well.
                                                                                                setButtonGradient(view, ThemeStyleManager.getBtnGradientTwo());
                                                                                            }
                                                                                        }
                                                                                    }

                                                                                    @Override
                                                                                    public void onTouchDown(View view,
                                                                                                            int position) {
                                                                                        setButtonGradient(view, ThemeStyleManager.getDarkenedBtnGradientTwo());
                                                                                    }

                                                                                    @Override
                                                                                    public void isSwipeOutside(View view,
                                                                                                               int position) {
                                                                                        setButtonGradient(view, ThemeStyleManager.getBtnGradientTwo());
                                                                                    }
                                                                                }
        );
        recycler.addOnItemTouchListener(touchListener);
    }

    private void onHelpItemSelected(int menuItem) {
        // Items are told apart by their label string id. The reset and FAQ entries log and track
        // an event before running their action.
        if (menuItem == R.string.skz_help_reset_tutorial) {
            String TAG = HelpFragment.class.getSimpleName();
            ContraUtils.log(TAG, "d", String.format("trackEventForUser: MENU_RESET_TUTORIALS"));
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_RESET_TUTORIALS");
            resetTutorial();
        } else if (menuItem == R.string.skz_help_game_tutorial) {
            showGameTutorial();
        } else if (menuItem == R.string.skz_help_faq) {
            String TAG = HelpFragment.class.getSimpleName();
            ContraUtils.log(TAG, "d", String.format("trackEventForUser: MENU_FAQs"));
            LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("MENU_FAQs");
            showFAQ();
        } else if (menuItem == R.string.skz_help_contact) {
            contactLanravo();
        } else if (menuItem == R.string.skz_help_support_messages) {
            showSupportMessages();
        }
    }

    private void setButtonGradient(View v, GradientDrawable theGradient) {
        // A null gradient leaves the current background unchanged.
        if (null == theGradient) {
            return;
        }

        LinearLayout layout = byId(v, R.id.account_item_background_container);
        layout.setBackground(theGradient);
    }

    private void resetTutorial() {
        // Clears the seen-flags of several tutorials; the ticketz flag is cleared in both the user
        // preferences and the app-wide preferences. The method then shows a confirmation and emits
        // "ResetBasicTutorials" as a device event.
        mUserPrefs.setSeenStoreTutorial(false);
        mUserPrefs.setSeenTicketz(false);
        mPrefs.setSeenTicketz(false);
        mUserPrefs.setSeenTrophies(false);
        mUserPrefs.setSeenLeaderboards(false);
        mUserPrefs.setSeenStaffRefund(false);

        GeneralAlertDialog
                .newInstance(
                        R.string.skz_help_reset_tutorial_successful, false, true, false)
                .show(getFragmentManager());
        HomeActivity.emitRCTDeviceEvent("ResetBasicTutorials");
    }

    private void showGameTutorial() {
        GameTutorialFragment tutorialFragment = new GameTutorialFragment();
        Bundle args = new Bundle();
        args.putString(GameTutorialFragment.PREGAME_TUTORIAL_IMAGE_URL,
                       (String) mPrefs.getSettings().get("tutorial_image_url"));
        args.putBoolean(HELP, true);
        tutorialFragment.setArguments(args);
        tutorialFragment.show(getFragmentManager(), IMAGE_GAME_TAG);
    }

    private void showFAQ() {
        FAQFragment faqFragment = new FAQFragment();
        if (initialFAQSection != null) {
            // The section is applied once and then cleared, so later FAQ visits start at the
            // default page.
            faqFragment.setInitialPageTitle(initialFAQSection);
            initialFAQSection = null;
        }
        faqFragment.setContactLanraVoListener(() -> contactLanravo());
        // Sets this fragment as the FAQ's target fragment.
        faqFragment.setTargetFragment(this, 0);
        navigateTo(faqFragment);
    }

    private void showSupportMessages() {
        navigateTo(SupportMessagesFragment.newInstance());
    }

    private void updateSupportMessageState() {
        int unreadMessages = 0;
        // The badge shows zero when there is no user or when support messages are hidden. The
        // badge is matched to its menu item by the label string id.
        if (mUser != null && mUser.shouldShowSupportMessages()) {
            unreadMessages =
                    LanravoUserPreferences.instance(getContext()).getUnreadSupportMessages();
        }
        recyclerAdapter.updateBadgeCount(R.string.skz_help_support_messages, unreadMessages);
    }

    public void setInitialFAQSection(String sectionTitle) {
        // Can be called before the fragment resumes; onResume then opens the FAQ at this section.
        initialFAQSection = sectionTitle;
    }

    private void contactLanravo() {
        // Reads the user again from the preferences, which onResume may have updated.
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
        // Example: email set and rule off → contact screen opens. Email set, rule on and email not
        // verified → the account prompt appears. Empty email → the prompt appears in every case.
        if (!TextUtils.isEmpty(mUser.getEmail()) && (!mEmailRequired || mUser.isEmailVerified())) {
            navigateTo(ContactUsFragment.newInstance());
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.skz_contact_us_account_required)
                    .setMessage(R.string.skz_contact_us_account_required_prompt)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Next", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String navigator = "LanravoSDK";
                    if (getArguments() != null && getArguments().containsKey(NAVIGATOR)) {
                        navigator = getArguments().getString(NAVIGATOR);
                    }

                    WritableMap saveAccountParams = Arguments.createMap();
                    saveAccountParams.putBoolean("shouldShowNavigation", true);
                    saveAccountParams.putBoolean("shouldShowOTANavBar", true);
                    saveAccountParams.putBoolean("shouldCheckEmail", true);
                    saveAccountParams.putBoolean("userDeposit", false);
                    saveAccountParams.putBoolean("inPurchaseVCFlow", false);
                    saveAccountParams.putString("navigator", navigator);

                    WritableMap emailWritableMap = Arguments.createMap();
                    emailWritableMap.putBoolean("shouldCheckEmailVerify", true);
                    emailWritableMap.putBoolean("shouldShowOTANavBar", true);
                    emailWritableMap.putString("navigator", navigator);

                    WritableMap ageGateWritableMap = Arguments.createMap();
                    // The age gate at the start of the save-account flow asks for a minimum age of
                    // 13.
                    ageGateWritableMap.putInt("minimumAge", 13);
                    ageGateWritableMap.putString("titleText", "Enter Your Date of Birth");
                    ageGateWritableMap.putString("navigator", navigator);

                    // Pops the back stack of the activity's fragment manager before the
                    // save-account flow starts.
                    HelpFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                    LanravoModule.displaySaveAccountFlow(ageGateWritableMap, saveAccountParams, emailWritableMap,
                                                        mSaveAccountFlowListener, 0);
                }
            }).create().show();
        }
    }

    @Override
    public void invokeCompletion() {
        // Reached when the save-account flow completes. The contact screen is opened through the
        // static home activity.
        HomeActivity.getHomeActivity().navigateTo(ContactUsFragment.newInstance());
    }

    private void getTournaments() {
        // Shows the progress modal; both callback paths hide it again.
        showProgressModal();
        lanravoApi = LanravoApplicationDelegate.getApiClient().api();
        lanravoApi.getTournamentCategories(getTournamentCategoryCallback());
    }

    private Callback<TournamentCategory[]> getTournamentCategoryCallback() {
        return new Callback<TournamentCategory[]>() {
            @Override
            public void failure(RetrofitError error) {
                hideProgressModal();
            }

            @Override
            public void success(TournamentCategory[] tournamentCategories, Response response) {
                // Finds the lowest Z fee among tournaments in categories whose type equals "Z",
                // ignoring case. Example: fees 5, 2 and 10 give 2. With no such category the value
                // stays at Integer.MAX_VALUE.
                int minFee = Integer.MAX_VALUE;
                for (TournamentCategory tournamentCategory : tournamentCategories) {
                    if (tournamentCategory.getType().equalsIgnoreCase("Z")) {
                        for (Tournament tournament : tournamentCategory.getTournaments()) {
                            if (tournament.getZFee() < minFee) {
                                minFee = tournament.getZFee();
                            }
                        }
                    }
                }
                hideProgressModal();

            }
        };
    }
}
