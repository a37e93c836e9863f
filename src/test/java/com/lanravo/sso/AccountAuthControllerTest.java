package com.lanravo.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lanravo.Lanravo;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pending account: the password of a new account waits until the sign-in of that user, then
 * goes into the account store under the name the user chose; any other outcome drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthControllerTest {

    private Application app;
    private LanravoUserPreferences prefs;
    private AccountAuthController controller;

    @Before
    public void setUp() throws Exception {
        app = SsoTestSupport.freshProcess();
        prefs = LanravoUserPreferences.instance(app);
        // The signed-in user: id u-17, name Player17.
        prefs.updateUser(Lanravo.GSON.fromJson("{\"id\":\"u-17\",\"username\":\"Player17\"}", User.class));
        // Taken after freshProcess, so the controller belongs to this test's app.
        controller = AccountAuthController.getInstance(app);
    }

    @Test
    public void aPendingPasswordWaitsForItsUsersSignInAndAnyOtherOutcomeDropsIt() {
        controller.setPendingAccount("tmp-Pw-1", app);
        assertEquals("tmp-Pw-1", prefs.getPendingCred());
        controller.clearPendingAccount(app);
        assertNull(prefs.getPendingCred());

        controller.setPendingAccount("tmp-Pw-2", app);
        // u-99 is not the signed-in u-17, so the password is dropped and no account is stored.
        controller.commitPendingAccount("Player17", "u-99", app);
        assertNull(prefs.getPendingCred());
        assertEquals(0, controller.getAccountCount());

        // User ids match whatever their case; the account takes the name the user chose.
        controller.setPendingAccount("tmp-Pw-3", app);
        // "U-17" differs from u-17 only in case.
        controller.commitPendingAccount("NewName", "U-17", app);
        assertNull(prefs.getPendingCred());
        assertEquals(1, controller.getAccountCount());
        // Looked up as "newname": names match whatever their case.
        assertEquals("tmp-Pw-3", controller.getUserCredential("newname"));
        // The old username gets no account.
        assertFalse(controller.isAccountValid("Player17"));
    }
}
