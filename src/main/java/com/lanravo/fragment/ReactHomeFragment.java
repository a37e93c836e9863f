/*
 * Exposes static entry points that let other code change the home tab without holding a fragment
 * instance. goToMatchSelect, gotoStore and every switchToTab overload end in showTab, which passes
 * the tab's name to LanravoModule. The fragment returns no view of its own. It is registered on
 * the Otto bus only between onStart and onStop, and on destroy it unmounts its React root view if
 * one is set.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.events.FooterUpdateEvent;
import com.lanravo.model.events.UserUpdateEvent;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.BusProvider;
import com.lanravo.util.UserUtils;
import com.squareup.otto.Subscribe;

/**
 * Fragment shell whose tab navigation is handed to LanravoModule; it builds no view of its own.
 */
public class ReactHomeFragment extends BaseHomeFragment implements BackStackMonitor, DefaultHardwareBackBtnHandler {
    public static final String LIST = "LIST";
    public static final String STOREFRONT = "STOREFRONT";
    public static final String MATCH_STREAM = "stream";
    public static final String LEAGUES = "LEAGUES";
    public static final String STREAM = "stream";
    public static Tab mCurrentTab;
    ApiClient mApi;

    private Fragment mCurrentFragmentTab = new Fragment();
    private ReactRootView mReactRootView;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A null view means the fragment adds nothing to the layout it is placed in.
        return null;
    }

    public static void goToMatchSelect(){
        // Goes through the one-argument switchToTab, so it reaches LanravoModule by the same chain
        // as any other tab change.
        switchToTab(Tab.PLAY);
    }

    public static void gotoStore(int storePageIndex) {
        switchToTab(Tab.STORE);
    }

    public enum Tab {
        HOME, PLAY, STORE, LEAGUES
    }

    @Override
    public String getTitle(){
        return "Home";
    }


    /**
     * Does nothing when LanravoModule has no instance yet, so tab requests made before it exists
     * are dropped. extras and closeAllDialogs are not used.
     */
    public static void showTab(final Tab tab, Bundle extras, boolean closeAllDialogs) {
        if (LanravoModule.getInstance() == null ) {
            return;
        }
        // Each case sends a string equal to the enum constant's name: Tab.HOME sends "HOME"
        // through name(), and LEAGUES sends the class constant, which also holds "LEAGUES".
        switch (tab) {
            case STORE:
                LanravoModule.switchToTab("STORE");
                break;
            case PLAY:
                LanravoModule.switchToTab("PLAY");
                break;
            case LEAGUES:
                LanravoModule.switchToTab(LEAGUES);
                break;
            case HOME:
                LanravoModule.switchToTab(Tab.HOME.name());
                break;
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        HomeActivity activity = (HomeActivity) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unmounting happens only when a root view has been set, so a fragment without one is
        // destroyed without touching React.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop must stay paired, so the @Subscribe
        // handlers below receive events only while the fragment is started.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Without this the bus would keep a reference to a stopped fragment and keep delivering
        // events to it.
        BusProvider.getInstance().unregister(this);
    }

    public void updateUser() {
        UserUtils.updateUser(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public static void switchToTab(final Tab tab) {
        // Defaults resetStack to false.
        switchToTab(tab,false);
    }

    public static void switchToTab(final Tab tab, final boolean resetStack) {
        // resetStack is passed on as closeAllDialogs, with no extras.
        switchToTab(tab, null, resetStack);
    }

    public static void switchToTab(final Tab tab, final Bundle extras,
                                   final boolean closeAllDialogs) {
        // Every overload ends here, so the LanravoModule null check in showTab covers all of them.
        showTab(tab, extras, closeAllDialogs);
    }

    @Override
    public void invokeDefaultOnBackPressed() {

    }

    /**
     * Called by the Otto bus only between onStart and onStop.
     */
    @Subscribe
    public void updateUser(UserUpdateEvent e){

    }

    @Subscribe
    public void updateFooter(FooterUpdateEvent e){

    }

    public void setNextStoreTab(int position) {

    }

    public void setStorePageIndex(int position) {

    }

    public void setupFooter(View view) {

    }

    private void showAwardedTrophiesAsBadge() {

    }
}
