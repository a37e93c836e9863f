/*
 * Draws a transparent, undimmed overlay that masks everything except the first trophy item and
 * places a tappable tutorial button over it, with a bouncing arrow. onAttach marks trophies as
 * seen and adopts a listener from the target fragment. onActivityCreated posts mTutorialRunner to
 * the root view so it runs after layout, when the global rectangles of the activity's RecyclerView
 * item are known; onPause removes it. In portrait the gift image is highlighted, and in landscape
 * the whole item root.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.MaskingOverlayDialog;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontTextView;
import com.lanravo.widget.MaskingFrameLayout;

public class TrophyTutorialDialog extends MaskingOverlayDialog {
    /**
     * Used as the fragment tag, which lets show find and replace an earlier instance.
     */
    private final static String TAG = TrophyTutorialDialog.class.getCanonicalName();
    private ViewGroup rootView;
    private ViewGroup mainView;
    private TrophyTutorialListener listener;

    public static TrophyTutorialDialog newInstance() {
        TrophyTutorialDialog fragment = new TrophyTutorialDialog();
        Bundle arg = new Bundle();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * A null manager shows nothing. An existing instance under TAG is removed with
     * dismissAllowingStateLoss, which does not throw after state is saved, before a new one is
     * shown.
     */
    public static void show(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag(TAG) != null) {
                Fragment match = fragmentManager.findFragmentByTag(TAG);

                if (match instanceof TrophyTutorialDialog) {
                    ((TrophyTutorialDialog)match).dismissAllowingStateLoss();
                }
            }

            TrophyTutorialDialog dialog = new TrophyTutorialDialog();
            dialog.show(fragmentManager, TAG);
        }
    }

    /**
     * Returns 0.54 when the HomeActivity flags report that device in portrait, and also sets the
     * low-profile system UI flag; otherwise 1.0. A 100 px padding dimension becomes 54 px. Needs
     * getDialog() to be non-null.
     */
    public float getPaddingAdjustmentForS8() {
        if (HomeActivity.mIsGalaxyS8 && !HomeActivity.mIsLandscape) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
            return 0.54f;
        }
        return 1.00f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.post(mTutorialRunner);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getTargetFragment() instanceof TrophyTutorialListener) {
            listener = (TrophyTutorialListener) getTargetFragment();
        }
        // Set on attach, so trophies count as seen even if the tutorial is never drawn or tapped.
        LanravoUserPreferences.instance(getActivity()).setSeenTrophies(true);
    }

    private Runnable mTutorialRunner = new Runnable() {
        @Override
        public void run() {
            // The posted runner can fire after detach, when there is no activity to read views
            // from.
            if (getActivity() == null) {
                return;
            }

            mainView = rootView.findViewById(R.id.skz_trophy_tutorial_main_view);
            RecyclerView recyclerView = getActivity().findViewById(R.id.skz_trophy_recyclerview);
            // Needs the activity's list already laid out with at least one child; child 0 is the
            // first item on screen.
            View itemRoot = recyclerView.getChildAt(0);

            Rect giftRect = new Rect();
            Rect rootViewRect = new Rect();
            itemRoot.getGlobalVisibleRect(rootViewRect);

            int maskColor = getResources().getColor(R.color.skz_trophy_tutorial_overlay);
            View tutorialButton = byId(rootView, R.id.skz_trophy_tutorial_button);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tutorialButton.getLayoutParams();

            int[] outLocation = new int[2];
            mainView.getLocationOnScreen(outLocation);
            Rect giftAbsoluteRect = new Rect();
            giftAbsoluteRect.offset(-outLocation[0], -outLocation[1]);

            float topPadding = getResources().getDimension(R.dimen.skz_trophy_tut_top_padding) * getPaddingAdjustmentForS8();

            FrameLayout mask;

            if (ViewUtils.isPortrait(rootView)) {
                ImageView giftImage = itemRoot.findViewById(R.id.skz_trophy_gift_image);
                giftImage.getGlobalVisibleRect(giftRect);
                // Margins follow the gift rectangle, raising the top and widening the right by
                // topPadding. A gift at (40, 300, 200, 460) with padding 54 gives margins (40,
                // 246, 254, 460).
                layoutParams.setMargins(giftRect.left,
                        Math.round(giftRect.top - topPadding),
                        Math.round(giftRect.right + topPadding),
                        giftRect.bottom);
                tutorialButton.setLayoutParams(layoutParams);

                mask = new MaskingFrameLayout(getActivity(), maskColor, giftRect);
                mask.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));

                // Main content starts topPadding above the bottom edge of the first item.
                mainView.setPadding(0, Math.round(rootViewRect.bottom - topPadding),0, 0);
            } else {
                View leftItem = itemRoot.findViewById(R.id.skz_trophy_item_left);
                View itemRootView = itemRoot.findViewById(R.id.skz_trophy_item_root);
                Rect trophyRootRect = new Rect();
                itemRootView.getGlobalVisibleRect(trophyRootRect);

                ImageView giftImage = leftItem.findViewById(R.id.skz_trophy_gift_image);
                giftImage.getGlobalVisibleRect(giftRect);
                layoutParams.setMargins(trophyRootRect.left,
                        Math.round(trophyRootRect.top - topPadding),
                        trophyRootRect.right,
                        Math.round(trophyRootRect.bottom + topPadding));
                tutorialButton.setLayoutParams(layoutParams);
                mask = new MaskingFrameLayout(getActivity(), maskColor, trophyRootRect);
                mask.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));

                // In landscape only half the padding is taken, e.g. an item top of 120 with
                // padding 100 gives 70.
                mainView.setPadding(0, Math.round(rootViewRect.top - topPadding / 2), 0, 0);

                FontTextView text = rootView.findViewById(R.id.skz_trophy_tutorial_congr);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text.getLayoutParams();
                // The congratulation text's top margin is half the item's top, e.g. 60 for a top
                // of 120.
                params.topMargin = rootViewRect.top / 2;
                text.setLayoutParams(params);
            }

            // Index 0 puts the mask behind the main view's other children, so the button and text
            // stay on top.
            mainView.addView(mask, 0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is not shown as a dialog. requestFeature must run
        // before the window content is set, so it is done here rather than after inflation.
        if(getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setDimAmount(0);
        }

        rootView = (ViewGroup) inflater.inflate(R.layout.skz_trophies_tutorial, container, false);

        byIdWithClick(rootView, R.id.skz_trophy_tutorial_main_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        byIdWithClick(rootView, R.id.skz_trophy_tutorial_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrophyTutorialClicked();
                }
                dismiss();
            }
        });

        ImageView arrowsItem = rootView.findViewById(R.id.skz_trophies_tutorial_arrow);
        arrowsItem.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bounce));
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancels the runner if it is still queued.
        rootView.removeCallbacks(mTutorialRunner);
    }

    /**
     * Returns no view; this class builds its view in onCreateView instead.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


}
