/*
 * Robolectric tests that open AppDisabledActivity in each disabled mode, passed as the enum
 * constant's name in EXTRA_MODE, and check which fragment or dialog it shows and that its one way
 * out sets ON_BACK_PRESSED_RESULT and finishes the activity. Each test gets a fresh MockWebServer
 * whose URL the game set-up points at, and teardown resets the SDK singletons, so no state carries
 * from one test to the next. The open helpers build the activity through setup() and then idle the
 * main looper, so that fragments and dialogs committed by posted work are in place before any
 * assertion looks for them.
 */
package com.lanravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanravo.LanravoTestHost;
import com.lanravo.R;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.util.LanravoConstants;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each disabled mode shows its own screen, whose only way out sends the "back" result. */
@RunWith(RobolectricTestRunner.class)
public class AppDisabledActivityTest {
    private MockWebServer server;

    /**
     * The server is started before its URL is handed to the game set-up, so the SDK is configured
     * with the port it actually listens on.
     */
    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        LanravoTestHost.setUpGame(LanravoTestHost.urlOf(server));
    }

    @After
    public void tearDown() throws Exception {
        // The server is shut down first, then the singletons are reset, so the next test's
        // setUpGame starts from an empty SDK state and a new port.
        server.shutdown();
        LanravoTestHost.resetSingletons();
    }

    /**
     * The mode travels as its enum name string, the same form the activity receives from the rest
     * of the SDK.
     */
    private static AppDisabledActivity open(LanravoConstants.AppDisabledMode mode) {
        return open(new Intent(LanravoTestHost.app(), AppDisabledActivity.class)
                .putExtra(AppDisabledActivity.EXTRA_MODE, mode.name()));
    }

    private static AppDisabledActivity open(Intent intent) {
        // setup() drives create, start and resume; idling the main looper afterwards runs posted
        // transactions, which is where the disabled-mode dialogs are shown.
        AppDisabledActivity activity = Robolectric.buildActivity(AppDisabledActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void binaryDisabledShowsTheBlockingDialog() {
        AppDisabledActivity activity = open(LanravoConstants.AppDisabledMode.BINARY_DISABLED_MODE);
        assertTrue(AppDisabledActivity.isPresented());

        // The binary-disabled dialog is found by its fragment tag, and its message must be the
        // binary-disabled string resource.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BinaryDisabledFragment");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.skz_binary_disabled_message), shadowOf(alert).getMessage().toString());

        // The positive button is the dialog's only exit; the idle lets the dismissal and finish()
        // run before the result code is read.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppDisabledActivity.ON_BACK_PRESSED_RESULT, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsTheDisabledScreenWithItsReason() {
        // No-network mode puts a fragment in the content container and hides the React container,
        // so the disabled screen, not the React home, is what the user sees.
        AppDisabledActivity activity = open(LanravoConstants.AppDisabledMode.NO_NETWORK_MODE);

        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.contents_container));
        TextView message = activity.findViewById(R.id.app_disabled_message);
        assertEquals(activity.getString(R.string.skz_app_disabled_no_network), message.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.react_container).getVisibility());

        // The back button sets the result synchronously, so no looper idle is needed before
        // checking it.
        activity.findViewById(R.id.app_disabled_back).performClick();
        assertEquals(AppDisabledActivity.ON_BACK_PRESSED_RESULT, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void integrationErrorShowsTheDevelopersMessage() {
        // The developer's message is passed as an extra and must appear verbatim, newline
        // included, in the general alert dialog's own error text view.
        AppDisabledActivity activity = open(new Intent(LanravoTestHost.app(), AppDisabledActivity.class)
                .putExtra(AppDisabledActivity.EXTRA_MODE, LanravoConstants.AppDisabledMode.INTEGRATION_ERROR.name())
                .putExtra(AppDisabledActivity.EXTRA_INTEGRATION_ERROR_MESSAGE, "Integration Error:\nno game activity"));

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG);
        View content = dialog.getDialog().getWindow().getDecorView();
        assertEquals("Integration Error:\nno game activity", ((TextView) content.findViewById(R.id.skz_error_text)).getText().toString());

        // The dialog's OK button is found in its decor view because the dialog uses a custom
        // layout rather than AlertDialog buttons.
        content.findViewById(R.id.skz_error_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppDisabledActivity.ON_BACK_PRESSED_RESULT, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDeviceTimePromptKeepsItsMessageWhenTheScreenIsRecreated() {
        // Invalid-device-time mode takes its message from EXTRA_SERVER_ERROR_MESSAGE; recreate()
        // then tears the activity down and builds a new one, as a configuration change would.
        ActivityController<AppDisabledActivity> controller = Robolectric.buildActivity(AppDisabledActivity.class,
                new Intent(LanravoTestHost.app(), AppDisabledActivity.class)
                        .putExtra(AppDisabledActivity.EXTRA_MODE, LanravoConstants.AppDisabledMode.INVALID_DEVICE_TIME.name())
                        .putExtra(AppDisabledActivity.EXTRA_SERVER_ERROR_MESSAGE, "Set the clock")).setup();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // controller.get() is asked again after recreate() because the activity instance has been
        // replaced; the restored prompt must still carry the original message.
        DialogFragment prompt = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("SystemTimeErrorFragment");
        assertEquals("Set the clock", shadowOf((AlertDialog) prompt.getDialog()).getMessage().toString());
    }
}
