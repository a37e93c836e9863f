/*
 * Drives ForgotLoginDialog under Robolectric: each test shows the dialog through the host's
 * fragment manager, types into its first EditText, clicks a button, then drains the main looper so
 * the dialog's callbacks run before the asserts. The two reset tests first swap the default
 * DialogTestSupport for one pointed at a StandInServer and create an account through the OAuth
 * API, waiting for its success callback. Results are read from the host's resetsSent counter, a
 * GeneralAlertDialog found by its tag, the cancels counter fed by each dialog's cancel runnable,
 * and support.requests.
 */
package com.lanravo.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoTestHost;
import com.lanravo.R;
import com.lanravo.api.UserApi;
import com.lanravo.model.User;
import com.lanravo.standin.StandInServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Forgot login: what the user types is sent as a password reset through the SDK's user API, the
 * host hears when the game's server took it, a refusal shows the server's error, and cancelling
 * sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotLoginDialogTest {

    /**
     * Replaced inside useStandInWithAccount, so tearDown always shuts down whichever instance is
     * current.
     */
    private DialogTestSupport support;
    /**
     * Stays null unless a test calls useStandInWithAccount, which is why tearDown checks it before
     * stopping.
     */
    private StandInServer standIn;
    /**
     * Every dialog made by showDialog increments this same counter, so a test that opens several
     * dialogs sees their cancels added together.
     */
    private final AtomicInteger cancels = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        support = new DialogTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        support.shutdown();
        if (standIn != null) {
            standIn.stop();
        }
    }

    /**
     * The stand-in game server in place of the local one, and on it an account with this email,
     * made through the SDK's OAuth API; nobody is signed in.
     */
    private void useStandInWithAccount(String email) throws Exception {
        // The default support is shut down before it is replaced by one built on the
        // StandInServer's URL.
        support.shutdown();
        standIn = new StandInServer(0, null).start();
        support = new DialogTestSupport(standIn.getUrl());
        UserApi.UserPatch account = new UserApi.UserPatch();
        account.password = "secret-1";
        account.email = email;
        AtomicInteger made = new AtomicInteger();
        // createUser answers through a callback; a failure throws from inside it rather than
        // reaching the test directly.
        LanravoApplicationDelegate.getApiClient().oauth().createUser(account, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                made.incrementAndGet();
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        // Blocks until the account exists; without this the reset could reach the server before
        // the account it names.
        LanravoTestHost.await(() -> made.get() == 1);
    }

    @Test
    public void sendsTheResetForWhatWasTypedAndTellsTheHost() throws Exception {
        useStandInWithAccount("player@example.com");
        // The spaces around the address are typed as is, and the test still expects one reset for
        // the account created above.
        send(" player@example.com ");
        // The reply arrives asynchronously, so the test waits on the host's counter instead of
        // relying on idle alone.
        LanravoTestHost.await(() -> support.host.resetsSent == 1);

        assertEquals(0, cancels.get());
        // A successful reset leaves no alert under GeneralAlertDialog.TAG.
        assertNull(support.host.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG));
    }

    @Test
    public void aRefusedResetShowsTheServersErrorAndTellsNoOne() throws Exception {
        useStandInWithAccount("player@example.com");
        // No account has this address, so the server refuses the reset.
        send("nobody@example.com");
        LanravoTestHost.await(() -> support.host.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG) != null);

        GeneralAlertDialog alert = (GeneralAlertDialog) support.host.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG);
        // The alert's text is the server's own error message, not a local string.
        assertEquals("No account has that email or username", ((TextView) alert.getDialog().findViewById(R.id.skz_error_text)).getText().toString());
        assertEquals(0, support.host.resetsSent);
    }

    @Test
    public void cancellingOrSendingNothingRunsTheCancelActionAndSendsNoRequest() {
        // Whitespace only counts as sending nothing: the first cancel, 1.
        send("   ");
        // A fresh dialog's negative button gives the second, 2; the cancel() below on a third
        // dialog gives 3.
        showDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        showDialog().cancel();
        idle();

        assertEquals(3, cancels.get());
        // None of the three paths sent any request.
        assertTrue(support.requests.isEmpty());
        assertEquals(0, support.host.resetsSent);
    }

    /** Types the text into the dialog and taps Send. */
    private void send(String text) {
        // Each call shows a new ForgotLoginDialog.
        AlertDialog dialog = showDialog();
        // The input is found by walking the window's views rather than by an id.
        findInput(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private AlertDialog showDialog() {
        ForgotLoginDialog dialog = ForgotLoginDialog.newInstance();
        // Hooks this dialog to the test-wide counter.
        dialog.setOnCancelRunnable(cancels::incrementAndGet);
        // Idling afterwards commits the fragment transaction so getDialog returns the shown
        // dialog.
        dialog.show(support.host.getSupportFragmentManager(), "forgot_login_dialog");
        idle();
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * Depth-first search in child order; returns the first EditText, or null when the tree has
     * none.
     */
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
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
