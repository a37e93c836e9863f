package com.lanravo.sso.LanravoAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanravo.sso.SsoTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The encrypted account store: accounts written by one launch come back, decrypted, in the next;
 * neither the file nor the account list holds a password in plain text; a removed account stays
 * removed.
 */
@RunWith(RobolectricTestRunner.class)
public class LanravoAccountManagerTest {

    @Test
    public void storedAccountsComeBackDecryptedAndARemovedOneStaysGone() throws Exception {
        Application app = SsoTestSupport.freshProcess();
        LanravoAccountManager manager = LanravoAccountManager.getInstance(app);
        // addAccount returns true for each new name.
        assertTrue(manager.addAccount(manager.createAccount("Alice", "u-1", app), "alice-Secret"));
        assertTrue(manager.addAccount(manager.createAccount("Bob", "u-2", app), "bob-Secret"));
        // One account per name, whatever its case.
        assertFalse(manager.addAccount(manager.createAccount("ALICE", "u-3", app), "other"));

        // Read before relaunch, so this is what a launch leaves on disk.
        String stored = storedText(app);
        assertFalse(stored.isEmpty());
        // Names and user ids must not show in plain text either, not only passwords.
        for (String plain : new String[] {"alice-Secret", "bob-Secret", "Alice", "u-2"}) {
            assertFalse(plain + " is stored in plain text", stored.contains(plain));
        }

        // From here on, accounts can come only from the files.
        SsoTestSupport.relaunch();
        manager = LanravoAccountManager.getInstance(app);
        assertEquals(2, manager.getAccountCount());
        // Found by the lowercased name, yet the name keeps the case it was stored with.
        LanravoAccount alice = manager.getAccountForName("alice");
        assertEquals("Alice", alice.getName());
        assertEquals("u-1", manager.getUserId(alice));
        assertEquals("alice-Secret", manager.getPassword(alice));
        // The field holds the stored form; only getPassword gives the plain password.
        assertNotEquals("alice-Secret", alice.password);
        assertEquals("bob-Secret", manager.getPassword(manager.getAccountForName("Bob")));

        assertTrue(manager.deleteAccount(manager.getAccountForName("Bob")));
        // The deletion must be on disk, not only in memory.
        SsoTestSupport.relaunch();
        manager = LanravoAccountManager.getInstance(app);
        assertEquals(1, manager.getAccountCount());
        assertNull(manager.getAccountForName("Bob"));
        assertEquals("alice-Secret", manager.getPassword(manager.getAccountForName("Alice")));
    }

    /** Everything in the store's folder; without the storage permission it is in the app's files. */
    private static String storedText(Application app) throws Exception {
        StringBuilder text = new StringBuilder();
        // Every file is read, so the check holds whatever file names the store uses.
        for (File file : new File(app.getFilesDir(), ".lanravo_cache").listFiles()) {
            text.append(new String(Files.readAllBytes(file.toPath())));
        }
        return text.toString();
    }
}
