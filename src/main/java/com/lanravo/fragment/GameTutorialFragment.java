/*
 * Shows a full-screen overlay dialog with a tutorial image and an OK button. In pregame mode OK
 * runs the queued game start through ReactVersusManagerModule and a bouncing arrow is placed
 * relative to the button; otherwise OK dismisses the dialog and the arrow is hidden. The image
 * comes from the explicit URL argument, then the settings tutorial URL when HomeActivity reports a
 * tutorial, then the IMAGE_GAME_TAG argument. A spotlight mask around the OK button is added only
 * when this is not a help view and neither first-run tutorial has been marked as viewed. The back
 * key is swallowed so it cannot close the dialog.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.views.SpotlightMaskedView;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Class used to display Game Tutorials
 */
public class GameTutorialFragment extends OverlayDialogFragment {

    /**
     * Argument key for the last-choice image URL read by setImageByBundle.
     */
    public static final String IMAGE_GAME_TAG = "game_image_url";
    public static final String IS_PREGAME_TUTORIAL =  GameTutorialFragment.class.getName() + ".TUTORIAL";
    public static final String PREGAME_TUTORIAL_IMAGE_URL = GameTutorialFragment.class.getName() + ".TUTORIAL.IMAGE";
    private static final String TAG = GameTutorialFragment.class.getSimpleName();
    private SpotlightMaskedView mSpotlightMaskedView;
    /**
     * The same inset is used on all four sides of the spotlight around the OK button.
     */
    public static final int INSET_VALUE = 4;

    /**
     * The empty URL counts as no URL in setupTutorialImage, so the image falls back to the other
     * sources.
     */
    public static GameTutorialFragment newInstance(boolean isPregame) {
        return newInstance(isPregame, "");
    }

    public static GameTutorialFragment newInstance(boolean isPregame, String backgroundImageUrl) {
        GameTutorialFragment gameTutorialFragment = new GameTutorialFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_PREGAME_TUTORIAL, isPregame);
        args.putString(PREGAME_TUTORIAL_IMAGE_URL, backgroundImageUrl);
        gameTutorialFragment.setArguments(args);
        return gameTutorialFragment;
    }

    public static void show(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            // Created through newInstance so code reading getArguments on this instance has a
            // bundle to read.
            newInstance(false).show(fragmentManager, TAG);
        }
    }

    /**
     * The spotlight's repeating task is stopped before the game starts or the dialog closes.
     */
    private void handleOkClick(boolean isPregame, View view) {
        if (mSpotlightMaskedView != null) {
            mSpotlightMaskedView.stopRepeatingTask(true);
        }
        if (isPregame) {
            ReactVersusManagerModule.executeGameStartRunnable();
        } else {
            dismiss();
        }
    }

    private void addSpotlight(FrameLayout rootView, Button okButton) {
        mSpotlightMaskedView = new SpotlightMaskedView(this.getContext());
        HashMap<String, Integer> insets = new HashMap<>();
        insets.put("top", INSET_VALUE);
        insets.put("bottom", INSET_VALUE);
        insets.put("left", INSET_VALUE);
        insets.put("right", INSET_VALUE);
        mSpotlightMaskedView.setInsets(insets);
        mSpotlightMaskedView.setMaskCornerRadius(ThemeStyleManager.getViewCornerRadiusPrimary());
        mSpotlightMaskedView.setMaskView(okButton);
        mSpotlightMaskedView.setMaskRef(R.id.ok_button);
        // Any touch on the mask stops its repeating task but returns false, so the touch is not
        // consumed.
        mSpotlightMaskedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mSpotlightMaskedView.stopRepeatingTask(false);
                return false;
            }
        });
        // Inserting at childCount - 1 puts the mask just below the last child; with three children
        // it goes in at index 2, so the former last child stays drawn above it.
        rootView.addView(mSpotlightMaskedView, rootView.getChildCount() - 1);
    }

    private void setImageByBundle(ImageView gameTutorialImageView) {
        Bundle bundle = getArguments();
        // fit() makes Picasso wait until the ImageView has a size and then scale the image to it.
        Picasso.get()
                .load(bundle.getString(IMAGE_GAME_TAG))
                .fit()
                .into(gameTutorialImageView);
    }

    private void setupArrowImage(FrameLayout rootView, Button okButton, boolean isPregame) {
        final ImageView arrowImageView = (ImageView) rootView.findViewById(R.id.arrow_tutorial);

        if (!isPregame) {
            arrowImageView.setVisibility(View.GONE);
        } else {
            Animation bounce = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
            arrowImageView.setAnimation(bounce);

            // The button's measured height is only known after layout, so the margin is set on the
            // first global layout pass.
            final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) arrowImageView.getLayoutParams();
                    params.setMargins(0, 0, 0, okButton.getMeasuredHeight());
                    arrowImageView.setLayoutParams(params);
                    // The listener removes itself so the margin is applied once, not on every
                    // later layout.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
    }

    private void setupFTUESpotlight(FrameLayout rootView, Button okButton) {

        // A flag that has never been written reads as false, meaning that tutorial has not been
        // viewed.
        SharedPreferences sharedPrefs = getContext().getSharedPreferences("lanravo", Context.MODE_PRIVATE);
        boolean tabTutorialViewed = sharedPrefs.getBoolean("SKZFTUETabTutorialViewed", false);
        boolean matchStreamTutorialViewed = sharedPrefs.getBoolean("SKZFTUEMatchStreamTutorialViewed", false);
        if (shouldDisplaySpotlight(tabTutorialViewed, matchStreamTutorialViewed)) {
            addSpotlight(rootView, okButton);
        }
    }

    private void setupOkButton(FrameLayout rootView, Button okButton, boolean isPregame) {
        final View okRect = byId(rootView, R.id.button_background);
        okRect.setBackgroundColor(ThemeStyleManager.getViewPrimaryColor());
        // isPregame is captured here and decides whether OK starts the game or dismisses the
        // dialog.
        okButton.setOnClickListener(view -> handleOkClick(isPregame, view));
    }

    private void setupOnKeyListener() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Down events pass through and the release is consumed; a dialog acts on back when
                // the key is released, so back never closes this tutorial.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN;
            }
        });
    }

    private void setupTutorialImage(FrameLayout rootView) {
        LanravoPreferences preferences = LanravoPreferences.instance(this.getActivity());
        ImageView gameTutorialImageView = (ImageView) byId(rootView, R.id.game_image);
        String imageUrl = getArguments().getString(GameTutorialFragment.PREGAME_TUTORIAL_IMAGE_URL);

        // An empty string is treated like null, so newInstance(false) falls through to the other
        // image sources.
        if (imageUrl != null && !imageUrl.equals("")) {
            Picasso.get()
                    .load(imageUrl)
                    .fit()
                    .into(gameTutorialImageView);
        } else if (HomeActivity.getHomeActivity().isTutorialExists()) {
            Picasso.get()
                    .load((String) preferences.getSettings().get("tutorial_image_url"))
                    .fit()
                    .into(gameTutorialImageView);
        } else {
            setImageByBundle(gameTutorialImageView);
        }
    }

    private boolean shouldDisplaySpotlight(boolean tabTutorialViewed, boolean matchStreamTutorialViewed) {
        Bundle bundle = getArguments();
        // getBoolean returns false when "HELP" is absent; e.g. with no HELP key and both flags
        // false, the spotlight is shown.
        boolean isHelp = bundle.getBoolean("HELP");
        return !isHelp && !tabTutorialViewed && !matchStreamTutorialViewed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // getDialog is usable here because DialogFragment creates its dialog before onCreateView
        // when shown as a dialog.
        setupOnKeyListener();
        setFullscreen(true);
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_game_tutorial, container, false);
        Button okButton = (Button) byId(rootView, R.id.ok_button);
        // A missing key reads as false, which is the non-pregame mode.
        boolean isPregame = getArguments().getBoolean(IS_PREGAME_TUTORIAL);

        setupTutorialImage(rootView);
        setupOkButton(rootView, okButton, isPregame);
        setupArrowImage(rootView, okButton, isPregame);
        // The spotlight is added after the inflated layout is complete, so its insert index comes
        // from the full child list.
        setupFTUESpotlight(rootView, okButton);

        return rootView;
    }
}
