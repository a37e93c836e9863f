/*
 * Runs the first-run flow inside its host activity. When the view is created, it either goes
 * straight to HomeActivity (intro already seen) or puts a FTUESlideFragment into the content
 * container and starts a progress-bar countdown. When that countdown finishes while slides are
 * showing and no sign-in is under way, the intro is marked seen and HomeActivity opens. The
 * sign-in button, or a launch-intent extra, adds a SignInFragment and pauses the timers; when its
 * view is destroyed, onViewDestroyListener restores the slides and restarts the countdown. The
 * flags mState, didPause and didSignIn coordinate these callbacks, and the static
 * mMillisUntilFinished carries the remaining countdown across pauses.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.User;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.TimerTask;

/**
 * Used to sign in or setup a new account.
 * <p/>
 * FTUE = first time user experience
 */
public class FTUEFragment extends Fragment implements PickAvatarFragment.PickAvatarListener, Application.ActivityLifecycleCallbacks, SignInFragment.OnViewDestroyListener {

    private final String PHONE_LANDSCAPE_AD_UNIT_KEY = "AndroidPhone_landscape";
    private final String PHONE_PORTRAIT_AD_UNIT_KEY = "AndroidPhone_portrait";
    private final String TABLET_LANDSCAPE_AD_UNIT_KEY = "AndroidTablet_landscape";
    private final String TABLET_PORTRAIT_AD_UNIT_KEY = "AndroidTablet_portrait";

    /**
     * URL to get custom theme.
     */
    private static String customThemeURL = "";
    /**
     * URL for base package.
     */
    private static String otaBasePackageURL = "";
    // How much time is left if they pause & resume before landing here.
    private static long mMillisUntilFinished = -1;
    private LanravoUserPreferences mPrefs;
    private LanravoPreferences globalPref;
    private FTUESlideFragment mSlideFragment;
    private Context mContext;
    private ProgressBar mProgressBar;
    private CountDownTimer mProgressBarTimer;

    /**
     * The stages of the flow. onResume and the countdown's onFinish only act in SHOWING_SLIDES, so
     * moving to EDITING_AVATAR or SIGN_IN_EXISTING stops automatic relaunching and the automatic
     * jump to home.
     */
    enum FTUEState {
        INITIALIZED,
        SHOWING_SLIDES,
        EDITING_AVATAR,
        SIGN_IN_EXISTING
    }

    private FTUEState mState = FTUEState.INITIALIZED;

    /**
     * Read from the launch intent in onCreateView. While it is true, slideShowDelegate returns
     * early so that sign-in can be shown instead of the slides.
     */
    private boolean mSignInExisting;

    private TimerTask mLoadAdTimerTask;
    private long mStartLoadTime;

    /**
     * @param currentMillisUntilFinished Full timer length, used when no remaining time is saved or forceReset is set
     * @return Amount of Milis until timer finishes.
     */
    public static long getTimerLength(long currentMillisUntilFinished, boolean forceReset) {
        // A value of -1 means no countdown progress is saved. For example, after a pause with 4200
        // ms left, this returns 4200 instead of the full length, unless forceReset is true.
        if (FTUEFragment.mMillisUntilFinished != -1 && !forceReset) {
            return FTUEFragment.mMillisUntilFinished;
        } else {
            return currentMillisUntilFinished;
        }
    }


    /**
     * didSignIn is set before launching, so a slide-show runnable still waiting in
     * launchSlideFragment, and the countdown's onFinish, both skip their work.
     */
    private void onSignInClicked(View v) {
        didSignIn = true;
        launchSignIn();
    }

    Button mSignIn;

    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    Button mBack;

    private int getTitleTextWidth() {
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        // The title width is 45% of the display width. On a 1080 px wide screen this gives
        // (int)(1080 * 0.45) = 486 px.
        int titleWidth = (int) (size.x * 0.45);
        return titleWidth;
    }

    private void hideSelf(boolean doHide) {

        // Before onCreateView, or after the view is destroyed, there is no root view and this does
        // nothing.
        View root = getView();
        if (root != null) {
            root.setVisibility(doHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Did this user already see the FTUE
     */
    private boolean isFTUEIntroViewed() {
        String FTUEIntroSeen = globalPref.getSetting("ftue.intro.viewed");

        if (!"".equals(FTUEIntroSeen) || !"false".equals(FTUEIntroSeen)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean didPause;
    private boolean slideFragmentLoaded;
    private boolean didSignIn = false;

    private void launchSlideFragment() {
        // Gives up when the activity is gone, has no fragment manager, or is a WelcomeActivity
        // already inside onDestroy. In that case nothing is posted and mState is left unchanged.
        if (getActivity() == null || getActivity().isDestroyed() || getFragmentManager() == null || getActivity() instanceof WelcomeActivity && (((WelcomeActivity) getActivity()).isOnDestroyCalled())) {
            return;
        }
        // The state is set before posting so that onResume can relaunch the slides after a pause
        // and onFinish recognises the slide stage.
        mState = FTUEState.SHOWING_SLIDES;

        Handler handler = new Handler(Looper.getMainLooper());

        // if didPause, don't wait
        long delay = didPause ? 0 : 500;
        // The first launch waits 500 ms, and a relaunch after doPause runs at once. The runnable
        // checks didSignIn when it runs because sign-in may be tapped during the wait. It relies
        // on mSlideFragment having already been created by setupSlideFragment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!didSignIn) {
                    startProgressBarTimer(mProgressBar, globalPref);
                    mSlideFragment.startSlideShow();
                }
            }
        }, delay);
    }

    /**
     * Shows the back button only if exiting is allowed.
     */
    private static void setBackButtonVisibility(Button backButton, LanravoPreferences globalPreferences) {

        if (globalPreferences.isExitAllowed()) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the themed background, either a drawable or an image loaded from a URI.
     */
    private void setupBackground() {
        final ImageView bg = (ImageView) ViewUtils.byId(getView(), R.id.background_container_ftue);
        // The style manager may return a Drawable or a Uri. A Uri is loaded asynchronously by
        // Picasso. Any other result, or a missing ImageView, leaves the background as laid out.
        final Object background = LanravoStyleManager.getBackground(getContext());
        if (background instanceof Drawable) {
            if (bg != null) {
                bg.setBackground((Drawable) background);
            }
        } else if (background instanceof Uri) {
            if (bg != null) {
                Picasso.get().load((Uri) background).into(bg);
            }
        }

    }

    private void setupFTUEIntro(ViewGroup mFTUERootView) {
        FragmentActivity activity = getActivity();
        FragmentManager mgr = getFragmentManager();
        mProgressBar = (ProgressBar) mFTUERootView.findViewById(R.id.skz_ftue_progress_bar);
        // A maximum of 1000 matches the per-mille scale that the countdown's onTick writes into
        // the bar.
        mProgressBar.setMax(1000);
    }

    private void setupFTUEIntroFooterBar(ViewGroup mFTUERootView) {
        FragmentManager mgr = getFragmentManager();
        // These fields must be set before onCreateView calls setBackButtonVisibility with mBack,
        // which is why this setup runs first.
        mSignIn = (Button) ViewUtils.byId(mFTUERootView, R.id.skz_ftue_sign_in_btn);
        mBack = (Button) ViewUtils.byId(mFTUERootView, R.id.skz_ftue_back_btn);

        mSignIn.setOnClickListener((v) -> {
            FTUEFragment.this.onSignInClicked(v);
        });
        mBack.setOnClickListener((v) -> {
            FTUEFragment.this.onBackClicked(v);
        });
    }

    private void setupFTUEIntroHeaderBar(ViewGroup container) {

        // The typeface is built from the app's assets each time a view is created and is applied
        // to both header texts.
        final Typeface tf = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/SuiGeneris.ttf");

        ((TextView) ViewUtils.byId(container, R.id.ftue_lanravo_text)).setTypeface(tf);
        ((TextView) ViewUtils.byId(container, R.id.ftue_powered_text)).setTypeface(tf);

        Drawable icon = getActivity().getPackageManager().getApplicationIcon(getActivity().getApplicationInfo());
        Drawable roundedLogo = null;

        // Only below API 26 is the icon cast to BitmapDrawable and redrawn with corner radius 20.
        // From API 26 on, the drawable is used as returned, with no cast.
        if (Build.VERSION.SDK_INT < 26) {
            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
            roundedLogo = AppUtils.createRoundCornerBitmap(getActivity(), bitmap, 20);
        }
        String appName = getActivity().getPackageManager().getApplicationLabel(getActivity().getApplicationInfo()).toString();
        ImageView gameLogoView = (ImageView) ViewUtils.byId(container, R.id.ftue_game_logo);
        TextView gameNameView = (TextView) ViewUtils.byId(container, R.id.ftue_game_name);

        gameLogoView.setImageDrawable(Build.VERSION.SDK_INT < 26 ? roundedLogo : icon);
        gameNameView.setWidth(getTitleTextWidth());
        gameNameView.setText(appName);
        // Names of 15 characters or more drop to 20sp, so a 16-character name shrinks while a
        // 14-character one keeps the layout size.
        if (appName.length() >= 15) {
            gameNameView.setTextSize(20.0f);
        }
    }

    private void setupFTUETheme(@NonNull ViewGroup container, @NonNull Context context) {
        // Colours and font names come from constants in the React style module. The font names
        // become asset paths such as "fonts/" + name + ".otf".
        int viewPrimaryColor = ReactStyleManagerModule.getColorForConstant("viewPrimaryColor");
        int textColorPrimary = ReactStyleManagerModule.getColorForConstant("textColorPrimary");
        String fontSecondary = ReactStyleManagerModule.getFontForConstant("fontSecondary");
        String fontRegular = ReactStyleManagerModule.getFontForConstant("fontRegular");

        Button ftueSignInBtn = (Button) ViewUtils.byId(container, R.id.skz_ftue_sign_in_btn);
        Button ftueBackBtn = (Button) ViewUtils.byId(container, R.id.skz_ftue_back_btn);
        // The cast assumes the layout gives both buttons GradientDrawable backgrounds. Each gets a
        // 1-pixel stroke in the primary text colour.
        GradientDrawable signInBtnStroke = (GradientDrawable) ftueSignInBtn.getBackground();
        signInBtnStroke.setStroke(1, textColorPrimary);
        ftueSignInBtn.setTextColor(textColorPrimary);

        GradientDrawable backBtnStroke = (GradientDrawable) ftueBackBtn.getBackground();
        backBtnStroke.setStroke(1, textColorPrimary);
        ftueBackBtn.setTextColor(textColorPrimary);

        ImageView gameLogo = (ImageView) ViewUtils.byId(container, R.id.ftue_game_logo);

        // This matches the API split in setupFTUEIntroHeaderBar: the bordered background is kept
        // only for the rounded bitmap logo and is removed on API 26 and later.
        if (Build.VERSION.SDK_INT < 26) {
            GradientDrawable logoStroke = (GradientDrawable) gameLogo.getBackground();
            logoStroke.setStroke(1, textColorPrimary);
        } else {
            gameLogo.setBackground(null);
        }

        ((ViewGroup) ViewUtils.byId(container, R.id.skz_fragment_ftue_intro_footer)).setBackgroundColor(viewPrimaryColor);
        ((ViewGroup) ViewUtils.byId(container, R.id.skz_fragment_ftue_intro_header)).setBackgroundColor(viewPrimaryColor);

        TextView gameName = (TextView) ViewUtils.byId(container, R.id.ftue_game_name);
        gameName.setTextColor(textColorPrimary);
        ((TextView) ViewUtils.byId(container, R.id.ftue_lanravo_text)).setTextColor(textColorPrimary);
        ((TextView) ViewUtils.byId(container, R.id.ftue_powered_text)).setTextColor(textColorPrimary);
        gameName.setTypeface(Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontSecondary + ".otf"));
        Typeface buttonTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontRegular + ".otf");
        ftueSignInBtn.setTypeface(buttonTypeface);
        ftueBackBtn.setTypeface(buttonTypeface);

        View contentContainer = container.findViewById(R.id.skz_fragment_content_container);
        // The content area behind the slides gets the primary view colour at 60% opacity.
        contentContainer.setBackgroundColor(LanravoStyleManager.applyOpacityToHexColor(viewPrimaryColor, 0.6f));

        ProgressBar progressBar = container.findViewById(R.id.skz_ftue_progress_bar);


        // Only the second layer of the progress drawable is tinted, with the text colour at 50%
        // opacity, using SRC_IN.
        LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        int transparentColor = LanravoStyleManager.applyOpacityToHexColor(textColorPrimary, 0.5f);
        progressDrawable.getDrawable(1).setColorFilter(transparentColor, PorterDuff.Mode.SRC_IN);
    }

    private void setupSlideFragment() {
        // Without this check, reaching views or the fragment manager from a detached fragment
        // could fail.
        if (!isAdded()) {
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        mSlideFragment = new FTUESlideFragment();
        // Setting the target fragment lets the slide fragment reach this fragment. The replace
        // puts the slides into the content container, adds a back-stack entry named after the
        // class, and commits even if state has already been saved.
        mSlideFragment.setTargetFragment(this, 0);
        if (getActivity() == null || getActivity().isDestroyed() || getFragmentManager() == null || getActivity() instanceof WelcomeActivity && (((WelcomeActivity) getActivity()).isOnDestroyCalled())) {
            return;
        }
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.skz_fragment_content_container, mSlideFragment, "SKZ_FTUE_SLIDE_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(mSlideFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    protected void launchAvatarScreen() {

        if (!isAdded()) return;

        // EDITING_AVATAR stops a running countdown's onFinish from opening home and stops onResume
        // from relaunching the slides.
        mState = FTUEState.EDITING_AVATAR;
        LanravoDBHelper mDBhelper = LanravoDBHelper.getInstance(getActivity());
        // clear database content from previous user just in case if exists
        mDBhelper.clearDBOnExists();
        mProgressBar.setVisibility(View.GONE);
        // Marking the intro as seen makes later view creations go straight to HomeActivity.
        mPrefs.setHasSeenFTUEIntro(true);

        PickAvatarFragment pickAvatarFragment = PickAvatarFragment.newInstance(R.layout.fragment_pick_avatar, R.drawable.bg_unlocked, true);
        pickAvatarFragment.setStartGameOnFinish(true);
        // With this fragment as target, PickAvatarFragment can report back through onPickComplete.
        // Unlike the slide transaction, the back-stack entry here has no name.
        pickAvatarFragment.setTargetFragment(this, 0);

        if (getActivity() == null || getActivity().isDestroyed() || getFragmentManager() == null || getActivity() instanceof WelcomeActivity && (((WelcomeActivity) getActivity()).isOnDestroyCalled())) {
            return;
        }
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.skz_fragment_content_container, pickAvatarFragment, "SKZ_PICK_AVATAR_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void slideShowDelegate() {
        // For a sign-in launch no slide show starts here. onViewDestroyListener calls this again
        // after mSignInExisting has been cleared.
        if (mSignInExisting) {
            return;
        }

        mStartLoadTime = SystemClock.elapsedRealtime();

        // Starts the slides unless slideFragmentLoaded is set. The stored timer task reference is
        // then dropped.
        if (!slideFragmentLoaded) {
            launchSlideFragment();
        }

        mLoadAdTimerTask = null;
    }

    /**
     * Open up HomeActivity
     */
    protected void launchHomeActivity() {
        launchHomeActivity(getActivity());
    }

    /**
     * Launch the sign in fragment as if you're an existing user.
     */
    protected void launchSignIn() {

        if (!isAdded()) {
            return;
        }

        // The state from before sign-in is passed to SignInFragment. Registering this fragment as
        // listener routes the sign-in view's destruction to onViewDestroyListener.
        FTUEState previousState = mState;
        mState = FTUEState.SIGN_IN_EXISTING;

        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTRO_EXISTING_USER");

        SignInFragment signInFragment = SignInFragment.newInstance(previousState);
        signInFragment.setListener(this);
        // The fragment is added by tag only, not into the content container, so the slide or
        // avatar fragment stays in place underneath.
        getFragmentManager()
                .beginTransaction()
                .add(signInFragment, "SKZ_SIGN_IN_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commitAllowingStateLoss();

        // Pausing cancels the countdown while keeping mMillisUntilFinished, so the countdown
        // continues from where it stopped once sign-in closes.
        doPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // globalPref must be ready before onCreateView, which passes it to
        // setBackButtonVisibility.
        mContext = getContext();
        mPrefs = LanravoUserPreferences.instance(getActivity());
        globalPref = LanravoPreferences.instance(getActivity());
        // This mode stays in force while the fragment exists; onDestroy switches the window to
        // ADJUST_PAN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    private LayoutInflater mLayoutInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLayoutInflater = inflater;
        ViewGroup mFTUERootView = (ViewGroup) inflater.inflate(R.layout.skz_fragment_ftue_intro, container, false);

        // Only the presence of the extra matters; its value is never read.
        mSignInExisting = getActivity().getIntent().hasExtra("lanravo.sign_in_existing");

        setupFTUEIntroFooterBar(mFTUERootView);
        setupFTUEIntroHeaderBar(mFTUERootView);
        setupFTUEIntro(mFTUERootView);
        setBackButtonVisibility(mBack, globalPref);
        setupFTUETheme(mFTUERootView, getContext());
        return mFTUERootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContraUtils.log(FTUEFragment.class.getSimpleName(), "d", "onDestroyView");

        // Any exception is swallowed, including a NullPointerException if the fragment has no
        // activity by now.
        try {
            ((Application) getActivity().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        } catch (Exception ex) {
            // ignored
        }
    }

    /**
     * Kill the timers when the fragment is paused.
     */
    public void doPause() {
        // Each timer is cancelled and its field nulled, so repeated calls, such as launchSignIn
        // followed by onPause, do no harm.
        if (mLoadAdTimerTask != null) {
            mLoadAdTimerTask.cancel();
            mLoadAdTimerTask = null;
        }

        if (mProgressBarTimer != null) {
            mProgressBarTimer.cancel();
            mProgressBarTimer = null;
        }

        if (mSlideFragment != null) {
            mSlideFragment.onPause();
        }

        // didPause makes the next launchSlideFragment start the slide show with no delay.
        didPause = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        doPause();
    }

    @Override
    public void onPickComplete(User user) {
        // launch HomeActivity
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).navigateHome();
        } else {
            // Outside HomeActivity, a new HomeActivity is started and the current activity
            // finishes. Inside HomeActivity, that activity's own navigateHome is used instead.
            startActivity(new Intent(getActivity(), HomeActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Slides are relaunched only if a pause happened while they were showing. The avatar and
        // sign-in states are left alone.
        if (didPause && mState == FTUEState.SHOWING_SLIDES) {
            launchSlideFragment();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        FragmentManager mFragmentManager = getFragmentManager();
        // If the intro was already seen, the previous user's database is cleared and HomeActivity
        // opens. Otherwise the slides are placed, and slideShowDelegate starts them unless a
        // sign-in launch is pending.
        if (mPrefs.hasSeenFTUEIntro()) {
            LanravoDBHelper mDBhelper = LanravoDBHelper.getInstance(activity);
            mDBhelper.clearDBOnExists();
            launchHomeActivity();
        } else {
            setupSlideFragment();
            slideShowDelegate();
            hideSelf(false);
        }

        // The flag is cleared first so that, when the sign-in view is later destroyed,
        // slideShowDelegate no longer returns early.
        if (mSignInExisting) {
            mSignInExisting = false;
            launchSignIn();
            hideSelf(false);
        }

        setupBackground();
    }

    @Override
    public void onViewDestroyListener() {
        FragmentActivity activity = getActivity();
        // Nothing is restored when the activity is gone or is a WelcomeActivity that is being
        // destroyed.
        if (activity == null || activity.isDestroyed() || activity instanceof WelcomeActivity && (((WelcomeActivity) activity).isOnDestroyCalled())) {
            return;
        }
        // Clearing didSignIn lets the delayed slide runnable and onFinish act again. The slide
        // fragment is rebuilt only if it is missing or no longer added.
        didSignIn = false;
        if (mSlideFragment == null || !mSlideFragment.isAdded()) {
            setupSlideFragment();
        }
        slideShowDelegate();
        hideSelf(false);

    }

    /**
     * Fills the progress bar over the intro video length and opens HomeActivity when it finishes.
     */
    private void startProgressBarTimer(final ProgressBar progressBarToFill, LanravoPreferences prefs) {

        String lengthStr;
        // The setting holds a number of seconds as text, so "12" gives LENGTH = 12000 ms. If it is
        // missing or empty, no countdown runs and nothing opens home automatically.
        lengthStr = (String) prefs.getSettings().get("intro.video.length");
        if (lengthStr != null && lengthStr.length() > 0) {
            final long LENGTH = Integer.valueOf(lengthStr) * 1000;
            long timer = getTimerLength(LENGTH, false);

            // The timer counts from the saved remaining time when there is one, and otherwise from
            // LENGTH. It ticks every 10 ms.
            mProgressBarTimer = new CountDownTimer(timer, 10) {

                public void onTick(long millisUntilFinished) {
                    // Progress is the elapsed share of the full length on a 0 to 1000 scale. With
                    // LENGTH 12000 and 3000 ms left, (12000 - 3000) * (1000.0 / 12000) = 750, and
                    // a timer resumed with 4200 left starts at 650.
                    progressBarToFill.setProgress((int) (float) ((LENGTH - millisUntilFinished) * (1000.0 / LENGTH)));
                    // Saving the remaining time on each tick is what lets getTimerLength resume
                    // after doPause.
                    mMillisUntilFinished = millisUntilFinished;
                }

                public void onFinish() {
                    // The saved time is reset so the next countdown starts from the full length.
                    mMillisUntilFinished = -1;

                    // The intro is marked seen and home opened only while the slides are showing
                    // and no sign-in was started, so an open avatar screen or sign-in is not
                    // interrupted.
                    if (mState == FTUEState.SHOWING_SLIDES && !didSignIn) {
                        mPrefs.setHasSeenFTUEIntro(true);
                        launchHomeActivity();
                    }
                }
            }.start();
        }
    }

    public ProgressBar getProgressBar() {
        // This is null until onCreateView has run setupFTUEIntro.
        return mProgressBar;
    }

    /*
       Application.ActivityLifecycleCallbacks lifecycle handlers
    */
    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * This and the other ActivityLifecycleCallbacks methods have empty bodies, so events delivered
     * through them change nothing here.
     */
    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    protected void launchHomeActivity(Activity activity) {
        // Returns only when the fragment is detached and no activity was passed. A detached
        // fragment given an activity still launches.
        if (!isAdded() && activity == null) {
            return;
        }

        if (activity != null) {
            // The extra BEGIN_FTUE_MATCH is always set to true. A WelcomeActivity is finished so
            // that back does not return to it, and the slide animation applies to this change.
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("BEGIN_FTUE_MATCH", true);
            activity.startActivity(intent);
            if (activity instanceof WelcomeActivity) {
                activity.finish();
            }
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } else {
            // This branch runs only while the fragment is added, because the check above returned
            // otherwise, so the fragment's own startActivity has a host.
            Intent intent = new Intent(LanravoApplicationDelegate.getContext(), HomeActivity.class);
            intent.putExtra("BEGIN_FTUE_MATCH", true);
            startActivity(intent);
        }
    }

}
