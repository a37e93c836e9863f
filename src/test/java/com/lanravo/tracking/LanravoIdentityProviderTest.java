/*
 * Checks that a new player's identity provider gets an identity id and token from a StandInServer,
 * and that a second provider built afterwards reports the same id and token.
 */
package com.lanravo.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.amazonaws.regions.Regions;
import com.lanravo.LanravoTestHost;
import com.lanravo.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The analytics identity: a new player's identity id and token come from the game's server. */
@RunWith(RobolectricTestRunner.class)
public class LanravoIdentityProviderTest {

    @Test
    public void aNewPlayerGetsAnIdentityFromTheServer() throws Exception {
        // Started before the player is set up on its URL; the finally block stops it even when an
        // assertion fails.
        StandInServer server = new StandInServer(0, null).start();
        try {
            LanravoTestHost.newPlayerOn(server.getUrl());
            LanravoIdentityProvider provider = new LanravoIdentityProvider(LanravoTestHost.app(), null, "pool", Regions.US_EAST_1);

            String token = provider.refresh();
            assertNotNull(token);
            assertNotNull(provider.getIdentityId());
            // The second provider is never refreshed before these reads; its id and token must
            // equal the first provider's.
            LanravoIdentityProvider again = new LanravoIdentityProvider(LanravoTestHost.app(), null, "pool", Regions.US_EAST_1);
            assertEquals(provider.getIdentityId(), again.getIdentityId());
            assertEquals(token, again.getToken());
        } finally {
            server.stop();
        }
    }
}
