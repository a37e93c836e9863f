/*
 * Starts HomeActivity through ReactHomeHelper against a MockWebServer and inspects the React host
 * it built: the instance manager's packages, the current ReactContext's native modules, the root
 * view in the home container, and the events sent through DeviceEventManagerModule. The event
 * count is taken before the start so only this start's events are examined.
 */
package com.lanravo.react;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.react.modules.LanravoAPIManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.react.modules.ReactUserManagerModule;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.packages.LanravoMainReactPackage;

import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's React host: the instance the bridge builds, its SDK modules and root view. */
@RunWith(RobolectricTestRunner.class)
public class LanravoReactBridgeTest {
    /**
     * A new server per test, shut down in tearDown.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = ReactHomeHelper.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void homeBuildsTheInstanceWithTheSdkPackageAndReachesItsModules() throws Exception {
        // The size before the start marks where this test's events begin; eventsSince slices from
        // there.
        int sentBefore = DeviceEventManagerModule.getSentEvents().size();
        HomeActivity home = ReactHomeHelper.startHome(server);

        ReactInstanceManager manager = LanravoApplicationDelegate.getReactController().getReactInstanceManager();
        // anyMatch, since other packages may sit alongside the SDK's own.
        assertTrue(manager.getPackages().stream().anyMatch(p -> p instanceof LanravoMainReactPackage));

        ReactContext context = manager.getCurrentReactContext();
        // startHome idles the main looper, so the context should already be created.
        assertNotNull(context);
        for (Class<? extends ReactContextBaseJavaModule> type : List.of(LanravoModule.class,
                LanravoAPIManagerModule.class, ReactUserManagerModule.class,
                ReactVersusManagerModule.class, ReactStyleManagerModule.class)) {
            ReactContextBaseJavaModule module = context.getNativeModule(type);
            // The simple class name is the failure message, so a missing module is named.
            assertNotNull(type.getSimpleName(), module);
            // Each module must belong to this context, not to one built by an earlier start.
            assertSame(context, module.getReactApplicationContext());
        }
        // The static accessor must hand out the very module this context holds.
        assertSame(context.getNativeModule(LanravoModule.class), LanravoModule.getInstance());

        // The root view runs the SDK's app in the home screen's container, and once the context
        // is ready the controller asks JS for its launch data through the emitter.
        ViewGroup container = home.findViewById(R.id.react_container);
        // The root view is the container's first child.
        assertTrue(container.getChildAt(0) instanceof ReactRootView);
        // Looks for a "RequestLaunchData" event among those sent after the start.
        assertTrue(ReactHomeHelper.eventsSince(sentBefore).stream().anyMatch(e -> e.name.equals("RequestLaunchData")));
    }
}
