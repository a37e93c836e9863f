package com.lanravo.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.LanravoTestHost;
import com.lanravo.R;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Forgot login: what the user types is sent as a password reset through the SDK's user API, the
 * host hears when the server took it, a refusal shows the server's error, and cancelling sends
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotLoginDialogTest {

    private DialogTestSupport support;
    private final AtomicInteger cancels = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        support = new DialogTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        support.shutdown();
    }

    @Test
    public void sendsTheResetForWhatWasTypedAndTellsTheHost() {
        support.answer(200, "{}");
        send(" player@example.com ");
        LanravoTestHost.await(() -> support.host.resetsSent == 1);

        assertEquals(1, support.requests.size());
        RecordedRequest request = support.requests.get(0);
        assertEquals("POST", request.getMethod());
        assertEquals("/v1/users/password_resets", request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("player@example.com", body.get("email_or_username").getAsString());
        // Nobody is signed in, so the request goes with the game's own credentials.
        assertEquals("Basic " + Base64.encodeToString("1234:".getBytes(), Base64.NO_WRAP),
                request.getHeader("Authorization"));
        assertEquals(0, cancels.get());
    }

    @Test
    public void aRefusedResetShowsTheServersErrorAndTellsNoOne() {
        support.answer(404, "[{\"name\":\"NOT_FOUND\",\"message\":\"No account has that email\"}]");
        send("nobody@example.com");
        LanravoTestHost.await(() -> support.host.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG) != null);

        GeneralAlertDialog alert = (GeneralAlertDialog) support.host.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG);
        assertEquals("No account has that email", ((TextView) alert.getDialog().findViewById(R.id.skz_error_text)).getText().toString());
        assertEquals(0, support.host.resetsSent);
    }

    @Test
    public void cancellingOrSendingNothingRunsTheCancelActionAndSendsNoRequest() {
        send("   ");
        showDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        showDialog().cancel();
        idle();

        assertEquals(3, cancels.get());
        assertTrue(support.requests.isEmpty());
        assertEquals(0, support.host.resetsSent);
    }

    /** Types the text into the dialog and taps Send. */
    private void send(String text) {
        AlertDialog dialog = showDialog();
        findInput(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private AlertDialog showDialog() {
        ForgotLoginDialog dialog = ForgotLoginDialog.newInstance();
        dialog.setOnCancelRunnable(cancels::incrementAndGet);
        dialog.show(support.host.getSupportFragmentManager(), "forgot_login_dialog");
        idle();
        return (AlertDialog) dialog.getDialog();
    }

    private static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findInput(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
