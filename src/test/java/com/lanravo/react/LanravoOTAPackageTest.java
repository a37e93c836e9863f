package com.lanravo.react;

import static org.junit.Assert.assertEquals;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;

import java.io.File;
import java.io.RandomAccessFile;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which JS bundle the React host is given: a downloaded one or the one packaged in the SDK. */
@RunWith(RobolectricTestRunner.class)
public class LanravoOTAPackageTest {
    private static final String PACKAGED = "assets://index_android_bundle";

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
    public void aDownloadedBundleWinsOverThePackagedOneOnlyWhenComplete() throws Exception {
        HomeActivity home = ReactHomeHelper.startHome(server);
        LanravoReactNativeControllerImpl controller =
                (LanravoReactNativeControllerImpl) LanravoApplicationDelegate.getReactController();
        LanravoOTAPackage otaPackage = controller.mPackage;

        assertEquals(PACKAGED, otaPackage.getJsBundlePath());
        assertEquals(LanravoReactNativeControllerImpl.Source.ASSETS, controller.getJsBundleSource());

        // Where the OTA download puts the bundle for this SDK version.
        File bundle = new File(home.getNoBackupFilesDir(), "ota/index.android.bundle-28.0.17.0");
        bundle.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(bundle, "rw")) {
            // 4,000,001 bytes is one over the minimum. setLength only sets the size, and the size
            // is all the check looks at.
            file.setLength(4_000_001);
        }
        // The path is worked out on each call, so a bundle that appears after start is picked up.
        assertEquals(bundle.getAbsolutePath(), otaPackage.getJsBundlePath());
        assertEquals(LanravoReactNativeControllerImpl.Source.OTA, controller.getJsBundleSource());

        // A bundle no bigger than the minimum is taken as incomplete: the packaged one is used.
        try (RandomAccessFile file = new RandomAccessFile(bundle, "rw")) {
            // Exactly 4,000,000 is not enough: the size has to be strictly greater than the
            // minimum.
            file.setLength(4_000_000);
        }
        // Shrinking the file switches back to the packaged bundle, so nothing about the earlier
        // choice is kept.
        assertEquals(PACKAGED, otaPackage.getJsBundlePath());
        assertEquals(LanravoReactNativeControllerImpl.Source.ASSETS, controller.getJsBundleSource());
    }
}
