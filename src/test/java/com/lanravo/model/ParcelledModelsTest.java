/*
 * Checks that Match and Tournament models built from React Native maps survive a round trip
 * through an Android Parcel, and that two map-reading rules hold without one. Each round-trip test
 * fills a WritableMap, builds the model with createFromReadableMap, writes it to a Parcel and
 * reads it back through the class's CREATOR. It then asserts on the copy's getters. The tournament
 * helper supplies the base fields that the tournament tests extend or override before building.
 */
package com.lanravo.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A match and its tournament travel as Parcels (the game's MATCH_DATA extra, saved state): what the
 * home UI sent comes back whole.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelledModelsTest {

    /**
     * Writes the value with flags 0 and reads it back with the given creator, so a field that
     * writeToParcel and createFromParcel handle in different orders shows up as a wrong value in
     * the caller's asserts.
     */
    private static <T extends Parcelable> T throughAParcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the read position at the end of the data; without rewinding to 0 the
        // creator would start reading past everything written.
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    @Test
    public void aSyncBracketMatchKeepsItsConnectionSeedsAndBracket() {
        WritableMap connection = Arguments.createMap();
        connection.putString("ip", "sync.platform.example");
        connection.putString("port", "7000");
        connection.putBoolean("is_bot_match", true);
        WritableArray seeds = Arguments.createArray();
        // Seeds go in as doubles and are expected back as the ints {11, 12}.
        seeds.pushDouble(11);
        seeds.pushDouble(12);
        WritableMap bracket = Arguments.createMap();
        bracket.putString("id", "b1");
        bracket.putInt("position", 5);
        WritableMap data = Arguments.createMap();
        // The id is sent as the number 9001 and expected back as the string "9001", with no
        // decimal part.
        data.putDouble("id", 9001);
        data.putMap("custom_server_connection", connection);
        data.putArray("random_number_seeds", seeds);
        data.putString("random_number_strategy", "MERSENNE");
        data.putBoolean("record_replay", true);
        data.putMap("bracket", bracket);

        Match match = throughAParcel(Match.createFromReadableMap(data), Match.CREATOR);

        assertEquals("9001", match.getId());
        assertTrue(match.isSyncBotMatch());
        assertEquals("7000", match.getConnectionInfo().getServerPort());
        assertArrayEquals(new int[] {11, 12}, match.getRandomNumberSeeds());
        assertTrue(match.isStrategyMersenne());
        assertTrue(match.getRecordReplay());
        // The bracket map holds only an id and position 5; the copy is expected to report round
        // 1.0 from it.
        assertEquals(1.0, match.getBracketRound(), 0);
    }

    @Test
    public void aSyncLiveEventWithoutEntryCountOrAgeKeepsEveryField() {
        WritableMap event = Arguments.createMap();
        event.putString("id", "3");
        event.putString("name", "Finals");
        // These are explicit nulls rather than absent keys, and the parcelled copy must still
        // report null for both, not zero.
        event.putNull("entries");
        event.putNull("minimum_age");
        event.putBoolean("subscribed", false);
        event.putBoolean("user_registered", true);
        event.putString("share_message", "Join me");
        event.putArray("ticket_offers", Arguments.createArray());
        event.putBoolean("match_code_required", true);
        WritableMap data = tournament();
        data.putMap("live_event", event);
        data.putBoolean("synchronous", true);
        data.putBoolean("video_ad_entry_enabled", true);
        data.putInt("video_ad_entries_remaining", 2);

        Tournament tournament = throughAParcel(Tournament.createFromReadableMap(data), Tournament.CREATOR);

        assertNull(tournament.getLiveEvent().getEntries());
        assertNull(tournament.getLiveEvent().getMinimum_age());
        assertEquals("Join me", tournament.getLiveEvent().getShare_message());
        assertTrue(tournament.getLiveEvent().isMatch_code_required());
        assertEquals("EUR", tournament.getCurrencyCode());
        assertTrue(tournament.isSynchronous());
        assertTrue(tournament.isVideoAdEntry());
    }

    @Test
    public void aTournamentSentWithoutCustomPrizesHasNone() {
        WritableMap data = tournament();
        // Overrides the empty custom_prizes array from the helper with an explicit null.
        data.putNull("custom_prizes");

        // Built without a parcel, so only the map reading decides that a null list means no custom
        // prize.
        assertFalse(Tournament.createFromReadableMap(data).isCustomPrize());
    }

    @Test
    public void aLiveEventListsOnlyTheTicketOffersOpenNow() {
        WritableMap event = Arguments.createMap();
        event.putBoolean("subscribed", false);
        event.putBoolean("user_registered", false);
        event.putBoolean("match_code_required", false);
        // An event with no ticket_offers key at all still yields an empty list of valid offers,
        // not null.
        assertTrue(Tournament.LiveEvent.createFromReadableMap(event).getValidOffers().isEmpty());

        WritableArray offers = Arguments.createArray();
        // Three offers: one whose window spans the present, one whose start and end are not
        // timestamps, and one whose window has ended; only the first is expected to count.
        offers.pushMap(ticketOffer("Open", "2000-01-01T00:00:00", "2999-01-01T00:00:00"));
        offers.pushMap(ticketOffer("Undated", "soon", "later"));
        offers.pushMap(ticketOffer("Over", "2000-01-01T00:00:00", "2001-01-01T00:00:00"));
        event.putArray("ticket_offers", offers);
        List<Tournament.LiveEvent.TicketOffer> valid = Tournament.LiveEvent.createFromReadableMap(event).getValidOffers();

        assertEquals(1, valid.size());
        assertEquals("Open", valid.get(0).getTitle());
    }

    /**
     * Builds one ticket offer map; only the title and the start and end strings vary between
     * offers.
     */
    private static WritableMap ticketOffer(String title, String start, String end) {
        WritableMap offer = Arguments.createMap();
        offer.putString("title", title);
        offer.putDouble("amount", 5);
        offer.putString("start", start);
        offer.putString("end", end);
        offer.putInt("entries", 1);
        return offer;
    }

    private static WritableMap tournament() {
        WritableMap data = Arguments.createMap();
        data.putDouble("id", 77);
        data.putString("type", "head_to_head");
        data.putString("name", "Duel");
        data.putString("description", "Best score wins");
        data.putDouble("cash_fee", 1);
        data.putInt("z_fee", 0);
        data.putInt("max_players", 2);
        data.putString("currency_code", "EUR");
        data.putArray("prizes", Arguments.createArray());
        data.putArray("custom_prizes", Arguments.createArray());
        data.putArray("rules", Arguments.createArray());
        return data;
    }
}
