package com.lanravo.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.model.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit.LanravoError;
import retrofit.RetrofitError;

/**
 * The rule every failed request's alert rests on: the server's own error when it sent one, else a
 * connection error for a request that got no answer, else the HTTP status. Errors are made for
 * real by the SDK's user API against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralAlertDialogTest {

    private DialogTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new DialogTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        support.shutdown();
    }

    @Test
    public void anErrorBodyGivesTheServersFirstErrorAsTheMessage() {
        // Two errors, so the test can show that only the first becomes the message.
        support.answer(422, "[{\"name\":\"EMAIL_TAKEN\",\"message\":\"That email is taken\",\"param\":\"email\"},"
                + "{\"name\":\"USERNAME_TAKEN\",\"message\":\"That name is taken\"}]");
        RetrofitError error = failedCall();
        assertEquals(RetrofitError.Kind.HTTP, error.getKind());

        Error first = GeneralAlertDialog.errorFromRetrofitError(error);
        assertEquals("EMAIL_TAKEN", first.name);
        assertEquals("That email is taken", first.message);
        assertEquals("email", first.param);
        // The whole list is still available through LanravoError.
        Error[] all = new LanravoError(error).getErrors();
        assertEquals(2, all.length);
        assertEquals("That name is taken", all[1].message);

        Dialog dialog = alertFor(error);
        assertEquals("That email is taken", text(dialog, R.id.skz_error_text));
        // The title stays hidden when the server gave a message.
        assertNull(text(dialog, R.id.skz_error_title));

        // An error that carries no message shows an empty alert rather than failing.
        support.answer(400, "[{\"name\":\"INVALID\"}]");
        assertEquals("", text(alertFor(failedCall()), R.id.skz_error_text));
    }

    @Test
    public void anHttpErrorWithoutAnErrorBodyIsTitledWithItsKindAndStatus() {
        // With no body, the alert falls back to the status. MockResponse gives 500 the reason
        // "Server Error", hence the expected "500 Server Error".
        support.answer(500, null);
        RetrofitError error = failedCall();
        assertNull(GeneralAlertDialog.errorFromRetrofitError(error));
        assertNull(new LanravoError(error).getErrors());

        Dialog dialog = alertFor(error);
        assertEquals("HTTP ERROR:", text(dialog, R.id.skz_error_title));
        assertEquals("500 Server Error", text(dialog, R.id.skz_error_text));

        // A body that is no error list, or an empty list, counts as none.
        support.answer(502, "<html>Bad gateway</html>");
        assertNull(GeneralAlertDialog.errorFromRetrofitError(failedCall()));
        support.answer(400, "[]");
        assertNull(GeneralAlertDialog.errorFromRetrofitError(failedCall()));
    }

    @Test
    public void aRequestThatGotNoAnswerShowsTheConnectionErrorWithRetryAndCancel() throws Exception {
        // With the server stopped, the call gets no response at all, which Retrofit reports as a
        // NETWORK error.
        support.shutdown();
        RetrofitError error = failedCall();
        assertEquals(RetrofitError.Kind.NETWORK, error.getKind());
        assertNull(error.getResponse());
        assertNull(GeneralAlertDialog.errorFromRetrofitError(error));
        assertNull(new LanravoError(error).getErrors());

        Dialog dialog = alertFor(error);
        assertEquals(support.host.getString(R.string.skz_http_connection_error), text(dialog, R.id.skz_error_text));
        // A connection error offers retry and cancel in place of OK.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.skz_error_button_cancel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.skz_error_button_retry).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.skz_error_button_ok).getVisibility());
    }

    @Test
    public void aDialogsListenerHearsItsOwnButtonsAndNoLaterDialogs() {
        int[] positives = new int[1];
        // As the Shoutouts screen shows its connection alert: the listener is set after the factory.
        GeneralAlertDialog connection = GeneralAlertDialog.newInstance("Connection problem", "No internet", null);
        // The listener is static and set after newInstance, yet it still reaches the dialog that
        // is shown next.
        GeneralAlertDialog.setListener(countingPositives(positives));
        show(connection).findViewById(R.id.skz_error_button_retry).performClick();
        assertEquals(1, positives[0]);

        // Help's reset alert sets no listener; its OK must not reach the earlier screen's.
        show(GeneralAlertDialog.newInstance(R.string.skz_help_reset_tutorial_successful, false, true, false))
                .findViewById(R.id.skz_error_button_ok).performClick();
        // Still 1: the later dialog's OK did not reach the earlier listener.
        assertEquals(1, positives[0]);
    }

    @Test
    public void aDialogThatIsNotShownLeavesNoListenerForTheNext() {
        int[] positives = new int[1];
        // As a support reply whose answer arrives after its screen was destroyed.
        GeneralAlertDialog.setListener(countingPositives(positives));
        GeneralAlertDialog.newInstance(R.string.skz_contact_us_success_title, R.string.skz_contact_us_success_message, R.string.skz_sign_in_okay)
                .show(Robolectric.buildActivity(DialogTestSupport.Host.class).setup().destroy().get().getSupportFragmentManager());

        show(GeneralAlertDialog.newInstance(R.string.skz_help_reset_tutorial_successful, false, true, false))
                .findViewById(R.id.skz_error_button_ok).performClick();
        // Still 0: the dialog that was never shown left its listener on no later dialog.
        assertEquals(0, positives[0]);
    }

    /** A listener that counts its positive clicks in positives[0]. */
    private static GeneralAlertDialog.NoticeDialogListener countingPositives(int[] positives) {
        return new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                positives[0]++;
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
            }
        };
    }

    private Dialog show(GeneralAlertDialog alert) {
        alert.show(support.host.getSupportFragmentManager());
        // show() queues a transaction, so the looper is idled before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return alert.getDialog();
    }

    /** Calls the user API against the local server and returns the error the call fails with. */
    private static RetrofitError failedCall() {
        try {
            // Called without a callback, so the call blocks and throws its RetrofitError on
            // failure.
            LanravoApplicationDelegate.getApiClient().user().getUser();
        } catch (RetrofitError e) {
            return e;
        }
        // A call that succeeds fails the test.
        throw new AssertionError("the call did not fail");
    }

    /** Makes the alert for the error, checking that it tracked the error once, and shows it. */
    private Dialog alertFor(RetrofitError error) {
        // Counts before and after, since events from earlier alerts in the same test stay
        // recorded.
        long tracked = trackedErrors();
        GeneralAlertDialog alert = GeneralAlertDialog.newInstance(error);
        assertEquals(tracked + 1, trackedErrors());
        return show(alert);
    }

    private static long trackedErrors() {
        return AnalyticsClient.getRecordedEvents().stream()
                .filter(event -> "SDK_DISPLAYED_ERROR".equals(event.getEventType())).count();
    }

    /** The text of a view, or null when it is hidden. */
    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A hidden view reads as null, so tests can check that a title is not shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
