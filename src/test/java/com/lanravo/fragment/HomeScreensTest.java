/*
 * Robolectric tests that open HomeActivity for a signed-in user and reach each screen the way the
 * program does: a named destination of gotoDestination, a LanravoModule call, or a tapped row,
 * card or button. ScreenTestSupport holds the mock server: answer() registers a canned response
 * for a method and path, request() returns the request the app sent, and standIn() gives a
 * StandInServer that keeps state between calls. Server answers arrive on background threads, so
 * each test waits with LanravoTestHost.runUntil, which runs the main looper until a condition
 * holds, instead of asserting right after a tap.
 */
package com.lanravo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonObject;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoTestHost;
import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.standin.StandInServer;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.LanravoConstants;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The screens HomeActivity opens, each the way the program opens it: a named destination of
 * gotoDestination, or the row, card or button of the screen that leads to it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * The user id "7" is the one that every "/v1/users/7/..." answer in the tests targets;
     * show_support_messages true makes the help menu include the support messages row.
     */
    private static final String USER = "{\"id\":\"7\",\"username\":\"ann\",\"email\":\"ann@example.com\","
            + "\"email_verified\":true,\"show_support_messages\":true,\"z_balance\":100,\"can_update_username\":true}";

    /**
     * Kept per test so that tests can pause and resume the home screen, or save its state and
     * build a new one.
     */
    private ScreenTestSupport support;
    private ActivityController<HomeActivity> controller;

    /**
     * The user is stored before the home screen opens, and the same user is answered for its
     * refresh, so the stored and fetched users agree unless a test changes one of them.
     */
    @Before
    public void setUp() throws Exception {
        support = new ScreenTestSupport();
        support.signIn(USER);
        support.answer("GET /v1/user", USER);
    }

    @After
    public void tearDown() throws Exception {
        support.shutdown();
    }

    /**
     * The controller is saved in the field so later lifecycle calls act on this instance; the
     * frame lets the first layout and posted start-up work run.
     */
    private HomeActivity openHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ScreenTestSupport.frame();
        return controller.get();
    }

    /**
     * A frame is run first so that a transaction committed by the last action has executed; the
     * content container always holds the current screen.
     */
    private static Fragment shown(HomeActivity home) {
        ScreenTestSupport.frame();
        return home.getSupportFragmentManager().findFragmentById(R.id.contents_container);
    }

    /** Taps the list row that holds the view with this id, as a finger would, once it is drawn. */
    private static void tapRow(HomeActivity home, int viewId) {
        // The row must be laid out and bound to an adapter position before it is touched:
        // NO_POSITION or a pending layout would mean its coordinates are not final and the tap
        // could miss.
        LanravoTestHost.runUntil(() -> {
            View row = rowOf(home.findViewById(viewId));
            RecyclerView list = (RecyclerView) row.getParent();
            return !list.isLayoutRequested() && list.getChildAdapterPosition(row) != RecyclerView.NO_POSITION;
        });
        View row = rowOf(home.findViewById(viewId));
        RecyclerView list = (RecyclerView) row.getParent();
        // The row's left and top are relative to the RecyclerView, and the events go to the list,
        // so the row's centre in list coordinates is the tap point.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart on the same point are read as a tap, well under the long-press
        // timeout, so the list's own click handling routes it to the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ScreenTestSupport.frame();
    }

    /**
     * Climbs from the given view to the direct child of the RecyclerView; the view must sit inside
     * a list row.
     */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Leaves the screen just opened, and lets it go, before the server answers what it asked: the
     * server holds its answers (500s) until then.
     */
    private void leaveBeforeTheAnswers(HomeActivity home) {
        // Every request the screen makes blocks on this latch in the server thread, so no answer
        // can reach the screen while it is still attached.
        CountDownLatch left = new CountDownLatch(1);
        support.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                left.await();
                return new MockResponse().setResponseCode(500).setBody("{}");
            }
        });
        // Pending transactions run first so that the screen just requested is the one found in the
        // container and then popped.
        home.getSupportFragmentManager().executePendingTransactions();
        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.contents_container);
        home.getSupportFragmentManager().popBackStackImmediate();
        // Only once the fragment is detached, with getActivity() returning null, are the answers
        // released, each as a 500 with an empty body.
        LanravoTestHost.runUntil(() -> screen.getActivity() == null);
        left.countDown();
        // The failure callbacks come on the SDK's network threads in real time, so a second of
        // wall-clock time lets them reach the detached screen; the test fails if one of them
        // throws.
        letRealTimePass(1000);
    }

    /** Runs the main looper, frame by frame, while this much real time passes for the SDK's threads. */
    private static void letRealTimePass(long millis) {
        // Wall-clock time is used because the network threads are not driven by the looper's
        // clock; runUntil keeps the main looper running meanwhile.
        long end = System.currentTimeMillis() + millis;
        LanravoTestHost.runUntil(() -> System.currentTimeMillis() > end);
    }

    /** Stores a public address looked up a moment ago, so the debug menu shows it without a lookup. */
    private static void storeRecentIp(HomeActivity home) {
        // The timestamp is written in UTC with a zone suffix and set to now, so the stored address
        // counts as recent and the menu shows it without a new lookup.
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
        stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
        LanravoUserPreferences.instance(home).setMostRecentIP("203.0.113.5");
        LanravoUserPreferences.instance(home).setMostRecentIpTimeStamp(stamp.format(new Date()));
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void helpCenterListsItsRowsAndResetsTheTutorials() {
        // Both tutorial flags are set true first so that the reset row's effect, flipping them to
        // false, can be seen.
        HomeActivity home = openHome();
        LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(home);
        userPrefs.setSeenTrophies(true);
        userPrefs.setSeenTicketz(true);

        home.gotoDestination("HelpCenterMenu", null, null);
        assertTrue(shown(home) instanceof HelpFragment);
        // The rows appear only once the help screen has built its menu, which happens after it
        // opens, so the test waits for one of them.
        LanravoTestHost.runUntil(() -> home.findViewById(R.id.SUPPORT_MESSAGES) != null);
        assertNotNull(home.findViewById(R.id.FAQS));
        assertNotNull(home.findViewById(R.id.CONTACT_US));

        // Resetting the tutorials clears both flags and then confirms with a general alert dialog.
        tapRow(home, R.id.RESET_TUTORIALS);
        assertFalse(userPrefs.hasSeenTrophies());
        assertFalse(userPrefs.hasSeenTicketz());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG));
    }

    @Test
    public void helpCenterLeftBeforeItsUserFailsToLoadIsLeftAlone() {
        HomeActivity home = openHome();
        // No user is cached yet, and the server can't give it.
        home.getSharedPreferences("lanravo", Context.MODE_PRIVATE).edit().remove("current_user").commit();

        home.gotoDestination("HelpCenterMenu", null, null);
        leaveBeforeTheAnswers(home);
        // The popped help screen must stay popped; a late failure must not bring it back.
        assertFalse(shown(home) instanceof HelpFragment);
    }

    @Test
    public void friendsShowsTheRewardAndSharesTheInvitation() {
        // A sender amount of 0 is shown as "$0.00" in the reward label, and the imessage text is
        // what the invitation shares.
        support.answer("GET /v1/users/7/friend_invitation", "{\"sender_amount\":0,\"imessage\":\"Play with me\"}");
        HomeActivity home = openHome();

        home.gotoDestination("Friends", null, null);
        Fragment friends = shown(home);
        assertTrue(friends instanceof FriendsFragment);
        LanravoTestHost.runUntil(() -> "$0.00".equals(text(friends, R.id.rewardValue)));

        friends.getView().findViewById(R.id.inviteButton).performClick();
        // The invite button starts a chooser; the actual share is the ACTION_SEND intent inside
        // its EXTRA_INTENT, whose text is the server's invitation message.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactUsSendsATicketOnTheChosenSubject() throws Exception {
        // The StandInServer keeps the tickets it receives, so the submitted ticket can be read
        // back afterwards through the API.
        StandInServer server = support.standIn();
        server.addTicketSubject("Billing", false);
        server.addTicketSubject("Gameplay", false);
        HomeActivity home = openHome();

        home.gotoDestination("ContactUs", null, null);
        Fragment contact = shown(home);
        assertTrue(contact instanceof ContactUsFragment);
        Spinner subjects = contact.getView().findViewById(R.id.contact_us_category);
        // The subject spinner fills asynchronously; once both subjects are in, index 1 selects the
        // second one, the subject the ticket must carry.
        LanravoTestHost.runUntil(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 2);
        subjects.setSelection(1);
        ((EditText) contact.getView().findViewById(R.id.contact_us_content_text)).setText("My score is wrong");
        contact.getView().findViewById(R.id.contact_us_submit).performClick();

        // The dialog shown after submitting marks that the post has completed, so the server holds
        // the ticket before it is read.
        LanravoTestHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        SupportTicket[] tickets = tickets(home);
        assertEquals(1, tickets.length);
        assertEquals("Gameplay", tickets[0].getSubject());
        assertEquals("My score is wrong", tickets[0].getMessage());
    }

    /** The signed-in player's support tickets as the server keeps them, read through the SDK's user API. */
    private static SupportTicket[] tickets(HomeActivity home) {
        // A one-slot array lets the callback hand its result out; runUntil drives the looper until
        // the callback has set it.
        SupportTicket[][] found = new SupportTicket[1][];
        LanravoApplicationDelegate.getApiClient().user().getSupportTickets(LanravoUserPreferences.instance(home).getUser().getId(),
                new Callback<SupportTicket[]>() {
                    @Override
                    public void success(SupportTicket[] tickets, Response response) {
                        found[0] = tickets;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed request surfaces as an AssertionError carrying the Retrofit
                        // error.
                        throw new AssertionError(error);
                    }
                });
        LanravoTestHost.runUntil(() -> found[0] != null);
        return found[0];
    }

    @Test
    public void faqListsTheSubjectsAndShowsTheChosenOne() throws Exception {
        StandInServer server = support.standIn();
        // Two categories with one article each: the spinner gets one entry per category, and the
        // body shows the chosen category's article.
        server.addHelpCategory("{\"id\":\"f1\",\"title\":\"Fairness\",\"articles\":[{\"title\":\"Is it fair?\",\"body\":\"Yes.\"}]}");
        server.addHelpCategory("{\"id\":\"p2\",\"title\":\"Payments\",\"articles\":[{\"title\":\"When am I paid?\",\"body\":\"At once.\"}]}");
        // The stored user still shows support messages, which the server's no longer does, so the
        // menu is built again on resume.
        JsonObject stored = Lanravo.GSON.toJsonTree(LanravoUserPreferences.instance(RuntimeEnvironment.getApplication()).getUser()).getAsJsonObject();
        stored.addProperty("show_support_messages", true);
        support.signIn(stored.toString());
        HomeActivity home = openHome();
        home.gotoDestination("HelpCenterMenu", null, null);
        // The menu is rebuilt from the server's user on resume, so the wait holds until the FAQ
        // row is present and the support messages row has gone.
        LanravoTestHost.runUntil(() -> home.findViewById(R.id.FAQS) != null && home.findViewById(R.id.SUPPORT_MESSAGES) == null);
        // The back stack count is taken before the tap, so the FAQ row can be shown to push
        // exactly one screen.
        int screens = home.getSupportFragmentManager().getBackStackEntryCount();

        tapRow(home, R.id.FAQS);
        assertEquals(screens + 1, home.getSupportFragmentManager().getBackStackEntryCount());
        Fragment faq = shown(home);
        assertTrue(faq instanceof FAQFragment);
        Spinner subjects = faq.getView().findViewById(R.id.skz_faq_spinner);
        LanravoTestHost.runUntil(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 2);
        WebView body = faq.getView().findViewById(R.id.skz_faq_context_body);
        // The first subject shows at once.
        LanravoTestHost.runUntil(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        // The article is loaded as HTML with its title as h3 and its body as a paragraph, traced
        // for the first category as the title then "Yes.".
        assertEquals("<h3>Is it fair?</h3><p>Yes.</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);

        subjects.setSelection(1);
        // The test waits until the body no longer holds the first article's text before asserting
        // the second article's exact HTML.
        LanravoTestHost.runUntil(() -> !shadowOf(body).getLastLoadDataWithBaseURL().data.contains("fair"));
        assertEquals("<h3>When am I paid?</h3><p>At once.</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void supportMessagesListTheTicketsAndOpenOne() {
        // One ticket with unread comments, and one comment on it, so the list shows the subject
        // and the details show the comment's sender and recipient.
        support.answer("GET /v1/users/7/support_tickets", "[{\"id\":\"t1\",\"subject\":\"Lost prize\","
                + "\"created_at\":\"2021-03-05T10:00:00Z\",\"has_unread_comments\":true}]");
        support.answer("GET /v1/users/7/support_tickets/t1/comments", "[{\"id\":\"c1\",\"from\":\"Support\",\"to\":\"ann\","
                + "\"message\":\"We are on it\",\"created_at\":\"2021-03-06T10:00:00Z\",\"has_unread_comments\":false}]");
        HomeActivity home = openHome();
        home.gotoDestination("HelpCenterMenu", null, null);
        LanravoTestHost.runUntil(() -> home.findViewById(R.id.SUPPORT_MESSAGES) != null);

        tapRow(home, R.id.SUPPORT_MESSAGES);
        assertTrue(shown(home) instanceof SupportMessagesFragment);
        LanravoTestHost.runUntil(() -> home.findViewById(R.id.skz_support_message_subject) != null);
        TextView subject = home.findViewById(R.id.skz_support_message_subject);
        assertEquals("Lost prize", subject.getText().toString());

        tapRow(home, R.id.skz_support_message_subject);
        Fragment details = shown(home);
        assertTrue(details instanceof SupportMessageDetailsFragment);
        assertEquals("Lost prize", text(details, R.id.skz_message_details_subject));
        // The subject is known at once from the tapped ticket, while sender and recipient come
        // from the comments fetch, so only they are waited for.
        LanravoTestHost.runUntil(() -> "Support".equals(text(details, R.id.skz_message_details_from)));
        assertEquals("ann", text(details, R.id.skz_message_details_to));

        // The system recreates the screen from its saved state, as after a rotation: the ticket stays.
        Bundle state = new Bundle();
        // The state is saved, then the old instance is destroyed, and a new controller is set up
        // from that bundle; the restored back stack must reopen the same ticket's details.
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(HomeActivity.class).setup(state);
        assertEquals("Lost prize", text(shown(controller.get()), R.id.skz_message_details_subject));
    }

    @Test
    public void aSupportTicketTakesAReply() throws Exception {
        support.answer("GET /v1/users/7/support_tickets", "[{\"id\":\"t1\",\"subject\":\"Lost prize\","
                + "\"created_at\":\"2021-03-05T10:00:00Z\",\"has_unread_comments\":false}]");
        support.answer("GET /v1/users/7/support_tickets/t1/comments", "[]");
        support.answer("POST /v1/users/7/support_tickets/t1/comments", "{\"id\":\"t1\"}");
        HomeActivity home = openHome();
        home.gotoDestination("HelpCenterMenu", null, null);
        LanravoTestHost.runUntil(() -> home.findViewById(R.id.SUPPORT_MESSAGES) != null);
        tapRow(home, R.id.SUPPORT_MESSAGES);
        LanravoTestHost.runUntil(() -> home.findViewById(R.id.skz_support_message_subject) != null);
        tapRow(home, R.id.skz_support_message_subject);
        Fragment details = shown(home);

        // The first click on reply shows the text field; the second, once it has text, posts the
        // comment.
        View reply = details.getView().findViewById(R.id.support_message_reply_button);
        EditText replyText = details.getView().findViewById(R.id.skz_reply_content);
        reply.performClick();
        assertEquals(View.VISIBLE, replyText.getVisibility());
        replyText.setText("Thanks");
        reply.performClick();

        // The posted body must contain the typed reply, and a general alert dialog confirms the
        // send.
        assertTrue(support.request("POST /v1/users/7/support_tickets/t1/comments").getBody().readUtf8().contains("Thanks"));
        LanravoTestHost.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag(GeneralAlertDialog.TAG) != null);
    }

    @Test
    public void theGameTutorialShowsTheSettingsImageUntilOk() {
        // The image URL points at the same mock server, so fetching it is recorded and can be
        // asserted.
        String image = support.server.url("/tutorial.png").toString();
        support.answer("GET /v1/settings", "[{\"key\":\"tutorial_image_url\",\"value\":\"" + image + "\"}]");
        HomeActivity home = openHome();
        // isTutorialExists becomes true only once the settings with the tutorial image have
        // loaded; the tutorial row is waited for after that.
        LanravoTestHost.runUntil(() -> home.isTutorialExists());
        home.gotoDestination("HelpCenterMenu", null, null);
        LanravoTestHost.runUntil(() -> home.findViewById(R.id.VIEW_GAME_TUTORIAL) != null);

        tapRow(home, R.id.VIEW_GAME_TUTORIAL);
        DialogFragment tutorial = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(HelpFragment.IMAGE_GAME_TAG);
        assertTrue(tutorial instanceof GameTutorialFragment);
        assertNotNull(support.request("GET /tutorial.png"));

        // OK dismisses the tutorial dialog; the frame lets its removal commit before the tag
        // lookup.
        tutorial.getView().findViewById(R.id.ok_button).performClick();
        ScreenTestSupport.frame();
        assertNull(home.getSupportFragmentManager().findFragmentByTag(HelpFragment.IMAGE_GAME_TAG));
    }

    @Test
    public void emailVerificationSavesANewAddressSendsTheMailAndClosesOnceVerified() throws Exception {
        StandInServer server = support.standIn();
        HomeActivity home = openHome();
        LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(home);

        home.gotoDestination("EmailVerification", null, null);
        Fragment verify = shown(home);
        assertTrue(verify instanceof VerifyEmailDialog);
        EditText email = verify.getView().findViewById(R.id.skz_verify_email_input);
        Button send = verify.getView().findViewById(R.id.skz_verify_email_send);
        // The address field starts empty; send stays disabled for text that isn't an email address
        // and becomes enabled for one that is.
        assertEquals("", email.getText().toString());
        email.setText("not an address");
        assertFalse(send.isEnabled());
        email.setText("new@example.com");
        assertTrue(send.isEnabled());
        send.performClick();

        // After sending, the OK button shows and the send button is relabeled as resend.
        LanravoTestHost.runUntil(() -> verify.getView().findViewById(R.id.skz_verify_email_ok).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.skz_verify_email_resend), send.getText().toString());

        // Back in the app, the dialog has the saved address; Resend sends the verification mail to it.
        controller.pause().resume();
        LanravoTestHost.runUntil(() -> "new@example.com".equals(userPrefs.getUser().getEmail()));
        send.performClick();
        // The user follows the link in the mail, once it has come, and comes back.
        LanravoTestHost.runUntil(() -> server.verifyEmail(userPrefs.getUser().getId()));
        controller.pause().resume();
        LanravoTestHost.runUntil(() -> !verify.isAdded());
    }

    @Test
    public void trophiesListTheAwardedFirstAndClaimOne() throws Exception {
        // The server lists the in-progress trophy before the awarded one; the screen must show the
        // awarded one first, and claiming it PATCHes its state to CLAIMED.
        support.answer("GET /v1/users/7/trophies", "[" + trophy("t1", "Ten wins", "IN_PROGRESS") + "," + trophy("t2", "First win", "AWARDED") + "]");
        support.answer("PATCH /v1/users/7/trophies/t2", trophy("t2", "First win", "CLAIMED"));
        support.answer("GET /v1/users/7/profile", "{\"id\":\"7\",\"username\":\"ann\",\"trophies_earned\":3,\"trophies_total\":8}");
        HomeActivity home = openHome();
        LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(home);
        userPrefs.setSeenTrophies(true);
        // One unclaimed trophy is stored so the claim can be shown to bring the count to 0.
        userPrefs.setUnclaimedTrophies(1);

        home.gotoDestination("Trophies", null, null);
        Fragment trophies = shown(home);
        assertTrue(trophies instanceof TrophyHomeFragment);
        // The progress label is earned over total from the profile answer, here 3 earned of 8
        // giving "3/8".
        LanravoTestHost.runUntil(() -> "3/8".equals(text(trophies, R.id.skz_trophy_progress_lbl)));
        RecyclerView list = trophies.getView().findViewById(R.id.skz_trophy_recyclerview);
        LanravoTestHost.runUntil(() -> list.getChildCount() == 2);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("First win", ((TextView) first.findViewById(R.id.skz_trophy_name)).getText().toString());

        // Tapping the gift on the awarded trophy claims it; a fragment tagged "claimed" confirms
        // the claim.
        first.findViewById(R.id.skz_trophy_gift_image).performClick();
        assertTrue(support.request("PATCH /v1/users/7/trophies/t2").getBody().readUtf8().contains("\"state\":\"CLAIMED\""));
        LanravoTestHost.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag("claimed") != null);
        assertEquals(0, userPrefs.getUnclaimedTrophies());
    }

    @Test
    public void anotherUsersTrophiesListTheSharedOnesFirst() {
        // The other user holds three trophies and the signed-in user one; the list shows two rows,
        // the trophy both hold first and the other claimed one second.
        support.answer("GET /v1/users/9/trophies", "[" + trophy("t1", "Ten wins", "CLAIMED") + ","
                + trophy("t2", "First win", "CLAIMED") + "," + trophy("t3", "Streak", "AWARDED") + "]");
        support.answer("GET /v1/users/7/trophies", "[" + trophy("t2", "First win", "CLAIMED") + "]");
        support.answer("GET /v1/users/9/profile", "{\"id\":\"9\",\"username\":\"bob\",\"trophies_earned\":2,\"trophies_total\":10}");
        HomeActivity home = openHome();
        WritableMap args = Arguments.createMap();
        args.putString("user_id", "9");

        // Passing user_id in the arguments opens GeneralTrophiesFragment for that user instead of
        // the signed-in user's trophy home.
        home.gotoDestination("Trophies", null, args);
        Fragment trophies = shown(home);
        assertTrue(trophies instanceof GeneralTrophiesFragment);
        LanravoTestHost.runUntil(() -> "bob".equals(text(trophies, R.id.skz_trophies_other_user_name)));
        assertEquals("2/10", text(trophies, R.id.skz_trophy_progress_lbl));
        RecyclerView list = trophies.getView().findViewById(R.id.skz_trophy_recyclerview);
        LanravoTestHost.runUntil(() -> list.getChildCount() == 2);
        assertEquals("First win", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.skz_trophy_name)).getText().toString());
        assertEquals("Ten wins", ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.skz_trophy_name)).getText().toString());
    }

    @Test
    public void shoutoutsListTheUsersAndActivateAnOwnedOne() throws Exception {
        // One owned shoutout of two gives "1 of 2 collected"; the user PATCH is answered so that a
        // user update after activation gets a reply.
        support.answer("GET /v1/users/7/profile", "{\"id\":\"7\",\"username\":\"ann\",\"joined\":\"2020-01-02\",\"shoutout\":\"Hi\"}");
        support.answer("GET /v1/users/7/shoutouts", "[{\"id\":\"s1\",\"text\":\"Too easy\",\"price\":0,\"owned\":true,\"active\":false},"
                + "{\"id\":\"s2\",\"text\":\"Pay up\",\"price\":500,\"owned\":false,\"active\":false}]");
        support.answer("PATCH /v1/users/7/shoutouts/s1", "{\"id\":\"s1\",\"text\":\"Too easy\",\"price\":0,\"owned\":true,\"active\":true}");
        support.answer("PATCH /v1/users/7", USER);
        HomeActivity home = openHome();

        home.gotoDestination("PurchaseTaunt", null, null);
        Fragment shoutouts = shown(home);
        assertTrue(shoutouts instanceof ShoutoutsFragment);
        LanravoTestHost.runUntil(() -> "ann".equals(text(shoutouts, R.id.skz_shoutout_username)));
        assertEquals("Hi", text(shoutouts, R.id.skz_shoutout_taunt_text));
        LanravoTestHost.runUntil(() -> "1 of 2 collected".equals(text(shoutouts, R.id.skz_shoutout_collected)));
        RecyclerView list = shoutouts.getView().findViewById(R.id.shoutout_list);
        // A frame lays out the list, so position 0 has a view to click.
        ScreenTestSupport.frame();

        // Clicking the owned shoutout activates it, shows its text as the current taunt, and then
        // the screen closes.
        list.getLayoutManager().findViewByPosition(0).performClick();
        assertTrue(support.request("PATCH /v1/users/7/shoutouts/s1").getBody().readUtf8().contains("\"active\":true"));
        LanravoTestHost.runUntil(() -> "Too easy".equals(text(shoutouts, R.id.skz_shoutout_taunt_text)));
        LanravoTestHost.runUntil(() -> !shoutouts.isAdded());
    }

    @Test
    public void anOwnedShoutoutActivatesAlsoWhenTheProfileFailedToLoad() throws Exception {
        // The profile fails with a 500, yet the count comes from the shoutout list alone, so the
        // owned shoutout still activates.
        support.answer("GET /v1/users/7/profile", 500, "[]");
        support.answer("GET /v1/users/7/shoutouts", "[{\"id\":\"s1\",\"text\":\"Too easy\",\"price\":0,\"owned\":true,\"active\":false}]");
        support.answer("PATCH /v1/users/7/shoutouts/s1", "{\"id\":\"s1\",\"text\":\"Too easy\",\"price\":0,\"owned\":true,\"active\":true}");
        support.answer("PATCH /v1/users/7", USER);
        HomeActivity home = openHome();

        home.gotoDestination("PurchaseTaunt", null, null);
        Fragment shoutouts = shown(home);
        LanravoTestHost.runUntil(() -> "1 of 1 collected".equals(text(shoutouts, R.id.skz_shoutout_collected)));
        RecyclerView list = shoutouts.getView().findViewById(R.id.shoutout_list);
        ScreenTestSupport.frame();

        list.getLayoutManager().findViewByPosition(0).performClick();
        assertTrue(support.request("PATCH /v1/users/7/shoutouts/s1").getBody().readUtf8().contains("\"active\":true"));
        LanravoTestHost.runUntil(() -> "Too easy".equals(text(shoutouts, R.id.skz_shoutout_taunt_text)));
    }

    @Test
    public void replayBetaStoresTheRecordingPolicyAndTheStreamSettings() throws Exception {
        StandInServer server = support.standIn();
        URL url = new URL(server.getUrl());
        // The replay host and port are the StandInServer's own, so both ping labels fill with
        // numbers.
        server.putReplaySettings("{\"bit_rate\":1000,\"frame_rate\":30,\"key_frame_interval\":2,\"scale\":\"0.5\","
                + "\"host\":\"" + url.getHost() + "\",\"port\":\"" + url.getPort() + "\"}");
        HomeActivity home = openHome();
        LanravoPreferences prefs = LanravoPreferences.instance(home);
        // The home screen fetches the replay settings on opening; the beta screen is opened only
        // once they are stored, so its fields show them.
        LanravoTestHost.runUntil(() -> prefs.getReplaySettings() != null);

        home.gotoDestination("ReplayBeta", null, null);
        Fragment beta = shown(home);
        assertTrue(beta instanceof ReplayBetaFragment);
        EditText bitRate = beta.getView().findViewById(R.id.edit_bit_rate);
        assertEquals("1000", bitRate.getText().toString());
        LanravoTestHost.runUntil(() -> text(beta, R.id.text_ts_ping).matches("\\d+\\.\\d+")
                && text(beta, R.id.text_wowza_ping).matches("\\d+\\.\\d+"));

        // Choosing always-on stores "alwaysOn" at once; sync stores the edited bit rate in the
        // stored replay settings.
        beta.getView().findViewById(R.id.radio_always_on).performClick();
        assertEquals("alwaysOn", prefs.getReplayRecordingSetting());
        bitRate.setText("2500");
        beta.getView().findViewById(R.id.button_sync_settings).performClick();
        assertEquals(2500, prefs.getReplaySettings().getBitRate());

        // A cleared field syncs nothing.
        bitRate.setText("");
        // With the field cleared, sync leaves the stored bit rate at 2500.
        beta.getView().findViewById(R.id.button_sync_settings).performClick();
        assertEquals(2500, prefs.getReplaySettings().getBitRate());
    }

    @Test
    public void replayBetaStopsPingingOnceAnotherScreenTakesItsPlace() {
        HomeActivity home = openHome();
        home.gotoDestination("ReplayBeta", null, null);
        Fragment beta = shown(home);
        TextView ping = beta.getView().findViewById(R.id.text_ts_ping);
        LanravoTestHost.runUntil(() -> ping.getText().toString().matches("\\d+\\.\\d+"));

        home.gotoDestination("HelpCenterMenu", null, null);
        assertTrue(shown(home) instanceof HelpFragment);
        // A ping already under way may still land; after that, none follows in the next pings' time.
        letRealTimePass(500);
        ping.setText("gone");
        for (int i = 0; i < 3; i++) {
            // Each round advances the looper's clock by 5 seconds, so delayed pings would fire,
            // and then lets real time pass so their network answers could arrive.
            ScreenTestSupport.runFor(Duration.ofSeconds(5));
            letRealTimePass(200);
        }
        assertEquals("gone", ping.getText().toString());
    }

    @Test
    public void aReplayShowsBothPlayersAndSharesItsLink() throws Exception {
        StandInServer server = support.standIn();
        // The share base URL and a tournament with a first prize of 5 give both the share link and
        // the winner's prize label.
        server.putReplaySettings("{\"share_base_url\":\"https://replays.example/watch\"}");
        server.addTournament("{\"id\":55,\"cash_fee\":1,\"total_cash_prize\":5,"
                + "\"prizes\":[{\"cash_prize\":5,\"z_prize\":0,\"position\":1}],\"custom_prizes\":[]}");
        HomeActivity home = openHome();
        LanravoTestHost.runUntil(() -> LanravoPreferences.instance(home).getReplaySettings() != null);
        // As the React home passes them: the match with its players, and the two players to show,
        // neither with an avatar.
        User user = LanravoUserPreferences.instance(home).getUser();
        // The user id is parsed as an int because the player maps carry user_id as a number, as
        // they arrive from the React home.
        WritableMap me = player("11", Integer.parseInt(user.getId()), user.getUsername());
        WritableMap opponent = player("12", 9, "bob");
        WritableArray players = Arguments.createArray();
        players.pushMap(player("11", Integer.parseInt(user.getId()), user.getUsername()));
        players.pushMap(player("12", 9, "bob"));
        WritableMap match = Arguments.createMap();
        match.putString("id", "m1");
        match.putString("random_number_strategy", "MERSENNE");
        match.putDouble("tournament_id", 55);
        match.putArray("players", players);

        // The replay opens through LanravoModule with the match, both players and the currency
        // sign; the short looper run lets the navigation land.
        LanravoModule.getInstance().gotoReplay(match, me, opponent, "$");
        ScreenTestSupport.runFor(Duration.ofMillis(400));
        Fragment replay = shown(home);
        assertTrue(replay instanceof WatchReplayFragment);
        assertEquals(user.getUsername(), text(replay, R.id.myNameTextView));
        assertEquals("bob", text(replay, R.id.opponentNameTextView));
        LanravoTestHost.runUntil(() -> text(replay, R.id.winnerGetValue).endsWith("5.00"));

        replay.getView().findViewById(R.id.shareButton).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link is the share base, then the match id, then the signed-in player's id and the
        // opponent's player id, here m1, 11 and 12.
        assertEquals("https://replays.example/watch/m1/11/12", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theDebugMenuShowsTheBuildAndUserAndTogglesLogging() {
        HomeActivity home = openHome();
        // The device's public address was looked up a moment ago, so the menu shows the stored one.
        storeRecentIp(home);

        // The debug menu opens through LanravoModule; its text must hold the username, the build
        // values and the stored address.
        LanravoModule.getInstance().showSDKVersionInfo();
        Fragment debug = shown(home);
        assertTrue(debug instanceof DebugMenuFragment);
        String info = text(debug, R.id.debug_menu_text);
        assertTrue(info, info.contains("ann") && info.contains("1234") && info.contains("28.0.17")
                && info.contains("203.0.113.5"));

        LanravoPreferences prefs = LanravoPreferences.instance(home);
        // The logging status is read first, so the toggle is checked as a flip in either
        // direction, with the matching toast.
        boolean logging = prefs.getLoggingStatus();
        debug.getView().findViewById(R.id.debug_menu_toggle_logging).performClick();
        assertEquals(!logging, prefs.getLoggingStatus());
        assertEquals(logging ? "Logging disabled" : "Logging enabled", ShadowToast.getTextOfLatestToast());

        // OK closes the menu, so the container no longer holds it.
        debug.getView().findViewById(R.id.debug_menu_ok).performClick();
        assertFalse(shown(home) instanceof DebugMenuFragment);
    }

    @Test
    public void theDebugMenuClosedBeforeItsPingReturnsIsLeftAlone() {
        HomeActivity home = openHome();
        storeRecentIp(home);

        LanravoModule.getInstance().showSDKVersionInfo();
        leaveBeforeTheAnswers(home);
        assertFalse(shown(home) instanceof DebugMenuFragment);
    }

    @Test
    public void aHomeLaunchedToTheStoreOpensItOnceAndNotOnEachReturn() {
        // Events sent by earlier tests stay in the list, so only those after this count are
        // considered.
        int sent = DeviceEventManagerModule.getSentEvents().size();
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(LanravoConstants.IS_LAUNCH_STORE, true)).setup();
        ScreenTestSupport.frame();
        // A home launched with IS_LAUNCH_STORE switches to the store tab once; a pause and resume
        // must not send the switch again.
        assertEquals(1, storeSwitchesSince(sent));

        controller.pause().resume();
        ScreenTestSupport.frame();
        assertEquals(1, storeSwitchesSince(sent));
    }

    /**
     * Counts events after the given index whose string form is the store tab switch.
     */
    private static long storeSwitchesSince(int sent) {
        return DeviceEventManagerModule.getSentEvents().stream().skip(sent)
                .filter(event -> "switchToTab STORE".equals(String.valueOf(event))).count();
    }

    @Test
    public void editProfileRenamesTheUser() throws Exception {
        // The PATCH answer carries the new name, which the preferences must store once the screen
        // closes.
        support.answer("PATCH /v1/users/7", "{\"id\":\"7\",\"username\":\"anna\",\"can_update_username\":true}");
        HomeActivity home = openHome();

        home.gotoDestination("EditProfile", null, null);
        Fragment profile = shown(home);
        assertTrue(profile instanceof PickAvatarFragment);
        // The username field starts with the stored name; Next sends the edited one in the PATCH
        // body.
        EditText username = profile.getView().findViewById(R.id.username_field);
        assertEquals("ann", username.getText().toString());
        username.setText("anna");
        profile.getView().findViewById(R.id.skz_btn_next).performClick();

        assertTrue(support.request("PATCH /v1/users/7").getBody().readUtf8().contains("\"username\":\"anna\""));
        LanravoTestHost.runUntil(() -> !profile.isAdded());
        assertEquals("anna", LanravoUserPreferences.instance(home).getUsername());
    }

    /**
     * A player entry as the React home passes it: player id, numeric user id and display name.
     */
    private static WritableMap player(String id, int userId, String name) {
        WritableMap player = Arguments.createMap();
        player.putString("id", id);
        player.putInt("user_id", userId);
        player.putString("name", name);
        return player;
    }

    /**
     * Builds a trophy JSON with the given id, name and state; progress, goal and prize are the
     * same for every trophy.
     */
    private static String trophy(String id, String name, String state) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"description\":\"d\",\"state\":\"" + state
                + "\",\"progress\":1,\"goal\":2,\"prize\":{\"type\":\"Z\",\"amount\":10}}";
    }
}
