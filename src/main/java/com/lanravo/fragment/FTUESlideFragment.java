/*
 * Runs a timed three-page image slideshow during first-run setup and drives a progress bar owned
 * by the target fragment, which must be an FTUEFragment. onCreate takes that progress bar and
 * onCreateView builds the pager with a child-fragment adapter and a depth page transformer.
 * startSlideShow reads the intro length in seconds from settings and asks
 * FTUEFragment.getTimerLength for the countdown length. It jumps to the page that matches the time
 * already elapsed, then a 10 ms CountDownTimer moves the page and progress forward. onPause
 * cancels the timer and clears the started flag, so a later startSlideShow call starts a new
 * timer.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.CustomDisabledViewpager;

import java.lang.ref.WeakReference;

/**
 * Display Slide show in FTUE.
 */
public class FTUESlideFragment extends Fragment {

    /**
     * The number of slides to show.
     */
    private static final int NUM_PAGES = 3;
    private CustomDisabledViewpager mImageSlideshowViewPager;
    private ProgressBar mProgressBar;
    private PagerAdapter mPagerAdapter;
    private CountDownTimer mCountdownTimer;
    /**
     * Set by startSlideShow so repeat calls do nothing; cleared only in onPause.
     */
    private boolean mSlideShowStarted;
    private WeakReference<Fragment> parentFragment;

    /**
     * Needs mImageSlideshowViewPager and mPagerAdapter already assigned, which is why onCreateView
     * calls it last.
     */
    private void setupPager() {


        mImageSlideshowViewPager.setAdapter(mPagerAdapter);
        mImageSlideshowViewPager.setPageTransformer(false, new DepthPageTransformer());

        // touch listener that does not consume any events
        mImageSlideshowViewPager.setOnTouchListener(new View.OnTouchListener() {

            // Returning false leaves every touch event to the pager's own handling.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // do nothing
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment must be set before creation and must be an FTUEFragment, or the cast
        // and call on the next line fail; the progress bar it returns may be null, and every later
        // use checks for that.
        parentFragment = new WeakReference<>(getTargetFragment());
        mProgressBar = ((FTUEFragment) parentFragment.get()).getProgressBar();
        if (mProgressBar != null) {
            // Progress is kept in thousandths of the intro length, so onTick maps elapsed time
            // onto 0..1000.
            mProgressBar.setMax(1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout.
        View rootView = inflater
                .inflate(R.layout.fragment_ftueslide, container, false);
        // Instantiate a ViewPager and a PagerAdapter.
        mImageSlideshowViewPager = rootView.findViewById(R.id.image_slideshow_viewpager);
        mImageSlideshowViewPager.setScrollDurationFactor(6);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // the activity.
        mPagerAdapter = new ImageSlidePagerAdapter(getChildFragmentManager());
        setupPager();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag before cancelling lets the next startSlideShow call build a fresh
        // timer from the current remaining time.
        mSlideShowStarted = false;
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        mCountdownTimer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void startSlideShow() {
        if (mSlideShowStarted) {
            return;
        }
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTRO_SLIDESHOW_START");
        mSlideShowStarted = true;
        final LanravoPreferences lanravoPreferences = LanravoPreferences.instance(getActivity());
        String lanravoIntroVideoLength = (String) lanravoPreferences.getSettings().get("intro.video.length");
        // With no configured length the slideshow neither starts a timer nor ever tracks its
        // end, yet the flag stays set. Home is opened by the FTUE fragment's own timer.
        if (lanravoIntroVideoLength != null && lanravoIntroVideoLength.length() > 0) {
            // The setting is in seconds, so "30" becomes 30000 ms; a non-numeric value makes
            // Integer.valueOf throw.
            final int LANRAVO_INTRO_VIDEO_LENGTH = Integer
                    .valueOf((String) lanravoPreferences.getSettings().get("intro.video.length")) * 1000;
            // The division is done in int before widening, so 30000 gives 10000 and 10000 gives
            // 3333.
            final float TIME_PER_SLIDE = LANRAVO_INTRO_VIDEO_LENGTH / NUM_PAGES;
            long timer = FTUEFragment.getTimerLength(LANRAVO_INTRO_VIDEO_LENGTH, false);
            // Elapsed time is the length minus the countdown; with 30000 and a timer of 12000 this
            // is 18000 / 10000 = 1.8, giving page 1, and the min caps a full 3.0 at the last page,
            // 2.
            final int startPage = Math.min((int) Math.floor((float) (LANRAVO_INTRO_VIDEO_LENGTH - timer) /
                    TIME_PER_SLIDE), NUM_PAGES - 1);
            mImageSlideshowViewPager.setCurrentItem(startPage, true);

            mCountdownTimer = new CountDownTimer(timer, 10) { //10 ms

                @Override
                public void onFinish() {
                    // Only the completion event is tracked here; page and progress keep the values
                    // from the last tick.
                    LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTRO_SLIDESHOW_COMPLETE");
                }

                @Override
                public void onTick(long millisecondsLeft) {
                    // E.g. with 30000 ms and 5000 left, currentTime is 25000, the page is 2 and
                    // the progress is 25000 * 1000 / 30000 = 833.
                    int currentTime = LANRAVO_INTRO_VIDEO_LENGTH - (int) millisecondsLeft;
                    int page = Math.min((int) Math.floor((float) (currentTime) /
                            TIME_PER_SLIDE), NUM_PAGES - 1);
                    float seekPercentage = (float) (currentTime * (1000.0 / LANRAVO_INTRO_VIDEO_LENGTH));
                    if (mProgressBar != null) {
                        mProgressBar.setProgress((int) seekPercentage);
                    }
                    //change slide if value is not the same
                    if (mImageSlideshowViewPager.getCurrentItem() != page) {
                        mImageSlideshowViewPager.setCurrentItem(page, true);
                    }
                }
            };
            mCountdownTimer.start();
        }
    }

    /**
     * A simple pager adapter that represents 3 ImageSlideFragment objects, in
     * sequence.
     */
    private class ImageSlidePagerAdapter extends FragmentStatePagerAdapter {
        ImageSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return ImageSlideFragment.newInstance(i);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Subclass used for page transformation.
     **/
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        /**
         * Smallest scale a page reaches as it moves fully off to the right.
         */
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                // Pages are reused as they move, so translation and scale are reset from whatever
                // the fade branch left behind.
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // E.g. at position 0.5 the alpha is 0.5 and the scale is 0.75 + 0.25 * 0.5 =
                // 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
