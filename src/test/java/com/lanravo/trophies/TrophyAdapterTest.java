/*
 * Checks the trophy adapter's rows by binding them and reading their views. The fixtures are an
 * awarded trophy (5 of 5), one in progress (3 of 4) and a claimed one (1 of 1); claims collects
 * each trophy the gift callback hands over. Portrait shows one row per trophy. Landscape packs two
 * per row, with an odd last row's right card invisible. An index array reorders another user's
 * list, and an adapter rebuilt from its parcelled saved state shows the same names and progress.
 */
package com.lanravo.trophies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.Lanravo;
import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The trophy lists' rows: one card per trophy in portrait and two in landscape, in the order the
 * screen gives (the tutorial points at the first); the gift claims the card's own trophy; another
 * user's list puts the shared trophies first; the rows survive the screen's saved state.
 */
@RunWith(RobolectricTestRunner.class)
public class TrophyAdapterTest {

    /**
     * trophy() names each fixture "Trophy " plus its id, the text the name assertions compare.
     */
    private final Trophy awarded = trophy("t-1", "AWARDED", 5, 5);
    private final Trophy inProgress = trophy("t-2", "IN_PROGRESS", 3, 4);
    private final Trophy claimed = trophy("t-3", "CLAIMED", 1, 1);
    private final List<Trophy> claims = new ArrayList<>();
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        // Android starts the providers the manifest declares; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanravo.com.squareup.picasso");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    @Test
    public void portraitHasOneCardPerTrophyInOrderAndTheGiftClaimsItsTrophy() {
        // claims::add is the claim listener, so claimed trophies are recorded in click order.
        TrophyAdapter adapter = new TrophyAdapter(activity, new Trophy[] {awarded, inProgress}, claims::add);
        assertEquals(2, adapter.getItemCount());
        assertEquals(TrophyItem.VIEW_TYPE_PORTRAIT, adapter.getItemViewType(0));

        View first = bind(adapter, 0);
        // An awarded trophy shows the claim-prize text instead of a count; the in-progress one
        // shows progress over goal, here "3/4".
        assertEquals(activity.getString(R.string.skz_trophies_claim_prize), text(first, R.id.skz_trophy_progress_label));
        View second = bind(adapter, 1);
        assertEquals("3/4", text(second, R.id.skz_trophy_progress_label));

        // The first card's gift hands over the awarded trophy, and only once.
        first.findViewById(R.id.skz_trophy_gift_image).performClick();
        assertEquals(List.of(awarded), claims);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePairsTheTrophiesAndAnEmptySlotClaimsNothing() {
        // Three trophies make two landscape rows: (inProgress, awarded) and (claimed, empty),
        // since 3 / 2 rounded up is 2.
        TrophyAdapter adapter = new TrophyAdapter(activity, new Trophy[] {inProgress, awarded, claimed}, claims::add);
        assertEquals(2, adapter.getItemCount());
        assertEquals(TrophyItem.VIEW_TYPE_LANDSCAPE, adapter.getItemViewType(1));

        View full = bind(adapter, 0);
        // Row 0's right card holds the awarded trophy, so its gift claims that one.
        full.findViewById(R.id.skz_trophy_item_right).findViewById(R.id.skz_trophy_gift_image).performClick();
        View half = bind(adapter, 1);
        assertEquals("Trophy t-3", text(half.findViewById(R.id.skz_trophy_item_left), R.id.skz_trophy_name));
        View right = half.findViewById(R.id.skz_trophy_item_right);
        // The missing second trophy leaves the right card invisible; clicking its gift adds
        // nothing, so claims still holds only the awarded trophy.
        assertEquals(View.INVISIBLE, right.getVisibility());
        right.findViewById(R.id.skz_trophy_gift_image).performClick();

        assertEquals(List.of(awarded), claims);
    }

    @Test
    public void anotherUsersListPutsTheSharedTrophiesFirstInTheirOrder() {
        Trophy fourth = trophy("t-4", "CLAIMED", 1, 1);
        // The index array {2, 0} puts the trophies at indexes 2 and 0 first, in that order (t-3,
        // then t-1); the rest keep their order (t-2, t-4). This constructor takes no claim
        // listener.
        TrophyAdapter adapter = new TrophyAdapter(activity, new Trophy[] {awarded, inProgress, claimed, fourth}, new int[] {2, 0});
        assertArrayEquals(new String[] {"Trophy t-3", "Trophy t-1", "Trophy t-2", "Trophy t-4"}, names(adapter));
    }

    @Test
    public void theRowsComeBackFromTheSavedState() {
        TrophyAdapter adapter = new TrophyAdapter(activity, new Trophy[] {awarded, inProgress, claimed}, claims::add);
        Bundle saved = new Bundle();
        adapter.onSaveInstanceState(saved);
        // The rebuilt adapter gets only the saved bundle; its names match in order, and position 1
        // still shows "3/4".
        TrophyAdapter again = new TrophyAdapter(activity, throughParcel(saved), claims::add);
        assertArrayEquals(names(adapter), names(again));
        assertEquals("3/4", text(bind(again, 1), R.id.skz_trophy_progress_label));
    }

    /** The saved state as a new process gets it back. */
    private static Bundle throughParcel(Bundle saved) {
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Rewound so the read starts where the write began.
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Lets the bundle unmarshal the test-visible classes it holds when its contents are first
        // read.
        restored.setClassLoader(TrophyAdapterTest.class.getClassLoader());
        parcel.recycle();
        return restored;
    }

    private View bind(TrophyAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        // The holder is cast because bindViewHolder takes the adapter's own holder type.
        adapter.bindViewHolder((TrophyViewHolder) holder, position);
        return holder.itemView;
    }

    /** The names the rows show, top to bottom. */
    private String[] names(TrophyAdapter adapter) {
        String[] names = new String[adapter.getItemCount()];
        for (int i = 0; i < names.length; i++) {
            // Each position gets a newly created and bound holder, so every entry reads that row's
            // name view.
            names[i] = text(bind(adapter, i), R.id.skz_trophy_name);
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Trophy trophy(String id, String state, int progress, int goal) {
        // Gson builds the trophy from JSON whose name is "Trophy " plus the id, with the given
        // state, progress and goal.
        return Lanravo.GSON.fromJson(String.format("{\"id\":\"%s\",\"name\":\"Trophy %s\",\"description\":\"Win it\","
                + "\"state\":\"%s\",\"progress\":%d,\"goal\":%d}", id, id, state, progress, goal), Trophy.class);
    }
}
