package com.lanravo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.BindsInstance;
import dagger.Module;
import dagger.Subcomponent;

import javax.inject.Inject;

/**
 * Entry point of the SDK's deep links: hands the link to DeepLinkUtil, which runs it now or keeps
 * it until the home screen is ready, and opens the SDK when it is not running.
 */
public class DeepLinkDispatcherActivity extends LanravoInternalActivity
        implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, DeepLinkDispatcherActivity> {

    @Subcomponent(modules = {ActivityModule.class})
    public interface Component {
        @Subcomponent.Builder
        interface Builder {
            Component build();

            Builder activityModule(ActivityModule module);

            @BindsInstance
            Builder deepLinkActivity(DeepLinkDispatcherActivity activity);
        }

        void inject(DeepLinkDispatcherActivity activity);
    }

    @Module
    public static class ActivityModule {
    }

    @Inject
    DeepLinkUtil mDeepLinkUtil;

    private Component mDeepLinkActivityComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dagger setup and injection run before super.onCreate, so this class's fields and the
        // base class's are set before the base onCreate runs.
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);

        super.onCreate(savedInstanceState);

        // The link is handed over before the check below, so it is held in both cases.
        mDeepLinkUtil.processDeepLinkIntent(getIntent());
        if (HomeActivity.getHomeActivity() == null) {
            // The link waits in DeepLinkUtil until the home screen opened by this launch is ready.
            startActivity(new Intent(this, LoadingActivity.class));
        }
        // This activity has no screen of its own and closes in both branches.
        finish();
    }

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, DeepLinkDispatcherActivity activity) {
        // A new subcomponent is built on each onCreate and bound to this activity instance.
        mDeepLinkActivityComponent = component.deepLinkActivityBuilder()
                .deepLinkActivity(activity)
                .activityModule(new ActivityModule())
                .build();
        mDeepLinkActivityComponent.inject(this);
    }
}
