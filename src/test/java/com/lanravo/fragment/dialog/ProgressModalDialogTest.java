/*
 * Checks ProgressModalDialog's static helpers against one host's FragmentManager: show keeps a
 * single overlay with the latest message, and dismissAllOf removes every ProgressModalDialog by
 * type whatever its tag, while leaving other dialogs. Each step idles the main looper so fragment
 * transactions commit before overlays() lists the manager's fragments.
 */
package com.lanravo.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The loading overlay: one per screen with its message, and dismissAllOf, which the debug menu
 * relies on to clear every overlay, even those shown under a screen's own tag.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressModalDialogTest {

    private DialogTestSupport support;
    /**
     * Taken once from the host in setUp and shared by both tests.
     */
    private FragmentManager manager;

    @Before
    public void setUp() throws Exception {
        support = new DialogTestSupport();
        manager = support.host.getSupportFragmentManager();
    }

    @After
    public void tearDown() throws Exception {
        support.shutdown();
    }

    @Test
    public void showKeepsOneOverlayWithTheLatestMessage() {
        ProgressModalDialog.show(manager);
        idle();
        // Shown without a message, the overlay hides its text view.
        assertEquals(View.GONE, messageOf(overlays().get(0)).getVisibility());

        ProgressModalDialog latest = ProgressModalDialog.show("Loading...", manager);
        idle();
        // The second show leaves one overlay, and it is the instance this call returned.
        assertEquals(1, overlays().size());
        assertSame(latest, overlays().get(0));
        assertEquals("Loading...", messageOf(latest).getText().toString());
        assertEquals(View.VISIBLE, messageOf(latest).getVisibility());
        assertFalse(latest.isCancelable());
    }

    @Test
    public void dismissAllOfClearsEveryOverlayWhateverItsTagAndLeavesOtherDialogs() {
        ProgressModalDialog.show("Loading...", manager);
        // Shown under its own tag "check_code", so the two overlays carry different tags.
        ProgressModalDialog.newInstance().show(manager, "check_code");
        GeneralAlertDialog alert = GeneralAlertDialog.newInstance("Still here");
        alert.show(manager);
        idle();
        // Two overlays; the alert is not counted because overlays() filters by type.
        assertEquals(2, overlays().size());

        ProgressModalDialog.dismissAllOf(manager);
        idle();
        assertEquals(0, overlays().size());
        assertSame(alert, manager.findFragmentByTag(GeneralAlertDialog.TAG));

        // A null manager is accepted: the test only passes if this returns without throwing.
        ProgressModalDialog.dismissAllOf(null);
    }

    private List<Fragment> overlays() {
        // Selects by class, not tag, matching how dismissAllOf is expected to find overlays.
        return manager.getFragments().stream().filter(f -> f instanceof ProgressModalDialog).collect(Collectors.toList());
    }

    private static TextView messageOf(Fragment overlay) {
        // requireView throws until the view is created, so callers idle the looper first.
        return overlay.requireView().findViewById(R.id.progress_bar_text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
