/*
 * Checks how LanravoCallback handles a failed settings request: it opens exactly one UI, picked by
 * how the call failed, and still hands the LanravoError to failure(). Each test sets up one
 * failure on the LocalApiServer: a 403 body, a JSON body cut off mid-object, or a server shut down
 * before the call. It then runs failedSettingsCall, which blocks until the callback has stored a
 * result. Last, it checks the error's status or kind and which fragment the activity's fragment
 * manager holds.
 */
package com.lanravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.lanravo.LanravoTestHost;
import com.lanravo.LocalApiServer;
import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.model.SettingCell;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.LanravoError;
import retrofit.RetrofitError;

/**
 * How a failed call is routed: the app-disabled screen, the sign-in dialog or the general alert,
 * and in every case the wrapped error to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class LanravoCallbackTest {

    private LocalApiServer local;

    @Before
    public void setUp() throws Exception {
        local = new LocalApiServer();
        // Each test gets a new server in the signed-in state, and tearDown shuts it down, so
        // enqueued responses don't carry over between tests.
        local.signIn();
    }

    @After
    public void tearDown() throws Exception {
        local.shutdown();
    }

    @Test
    public void a403PermissionDeniedShowsTheAppDisabledScreen() {
        // The 403 body is a JSON array whose single error is named PERMISSION_DENIED.
        local.server.enqueue(new MockResponse().setResponseCode(403)
                .setBody("[{\"name\":\"PERMISSION_DENIED\",\"message\":\"This game is disabled\"}]"));

        LanravoError error = failedSettingsCall();

        assertEquals(403, error.getResponse().getStatus());
        assertShown("appDisabledFragment", AppDisabledFragment.class);
    }

    @Test
    public void aConversionFailureAsksToSignInAgain() {
        // The status is the default 200, but the body breaks off after a key, so parsing it as
        // SettingCell[] fails and the error kind is CONVERSION.
        local.server.enqueue(new MockResponse().setBody("[{\"key\": "));

        LanravoError error = failedSettingsCall();

        assertEquals(RetrofitError.Kind.CONVERSION, error.getKind());
        assertShown("dialog", SwitchAccounts.class);
    }

    @Test
    public void aNetworkFailureShowsTheGeneralAlert() throws Exception {
        // With the server already down, the request can't connect, so the error kind is NETWORK.
        local.shutdown();

        LanravoError error = failedSettingsCall();

        assertEquals(RetrofitError.Kind.NETWORK, error.getKind());
        assertShown(GeneralAlertDialog.TAG, GeneralAlertDialog.class);
    }

    private LanravoError failedSettingsCall() {
        // The reference holds whichever of the error or the cells the callback gets; the await
        // below treats null as not done yet.
        AtomicReference<Object> result = new AtomicReference<>();
        local.api().api().getSettings(new LanravoCallback<SettingCell[]>(local.activity) {
            @Override
            public void failure(LanravoError error) {
                result.set(error);
            }

            @Override
            public void success(SettingCell[] cells) {
                result.set(cells);
            }
        });
        LanravoTestHost.await(() -> result.get() != null);
        // If success ran instead, the cast throws ClassCastException, so a call that did not fail
        // also fails the test.
        return (LanravoError) result.get();
    }

    /** The one UI the error led to; the other two are not shown. */
    private void assertShown(String tag, Class<?> type) {
        FragmentManager fragments = local.activity.getSupportFragmentManager();
        // The failure message is the fragment actually found under the tag, or "null", so a wrong
        // route shows what was opened instead.
        assertTrue(String.valueOf(fragments.findFragmentByTag(tag)), type.isInstance(fragments.findFragmentByTag(tag)));
        // Exactly one fragment in total means neither of the other two UIs was also opened.
        assertEquals(1, fragments.getFragments().size());
    }
}
