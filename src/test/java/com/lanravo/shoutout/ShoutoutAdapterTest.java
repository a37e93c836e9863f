/*
 * Checks the shoutout adapter's rows and clicks, both for a new adapter and for one rebuilt from
 * its saved state after a trip through a Parcel. The test builds an owned shoutout, a divider and
 * a priced one, saves the adapter's state, and restores a second adapter from it. It runs the same
 * checks on both: three items, the divider's view type in the middle, the owned row's text and
 * label, and the priced row's "250 Z". A click on the priced row of each adapter must hand over
 * s-2, so the list ends with two entries.
 */
package com.lanravo.shoutout;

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
import com.lanravo.model.Shoutout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shoutout list the profile screen builds: dividers between shoutouts, an owned one marked as
 * owned and any other priced in Z, a tap handing that row's shoutout to the screen, and the rows
 * coming back from the saved state.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoutoutAdapterTest {

    @Test
    public void rowsShowOwnedOrPriceAndATapHandsOverTheirShoutout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // Price 0 with owned true; the row must show the owned label, not a price.
        Shoutout owned = shoutout("s-1", "Good game!", 0, true);
        Shoutout forSale = shoutout("s-2", "Too easy", 250, false);
        List<Shoutout> clicked = new ArrayList<>();
        ShoutoutListener listener = new ShoutoutListener() {
            @Override
            public void onShoutoutPicked(Shoutout shoutout) {
            }

            @Override
            public void onShoutoutClicked(Shoutout shoutout) {
                clicked.add(shoutout);
            }
        };
        ShoutoutAdapter adapter = new ShoutoutAdapter(activity,
                List.of(new ShoutoutItem(owned), new ShoutoutDividerItem(), new ShoutoutItem(forSale)), listener);

        Bundle saved = new Bundle();
        adapter.onSaveInstanceState(saved);
        // The restored adapter gets only the parcelled bundle and the listener, with no item list,
        // so its rows come from the saved state alone.
        ShoutoutAdapter restored = new ShoutoutAdapter(activity, throughParcel(saved), listener);
        for (ShoutoutAdapter rows : new ShoutoutAdapter[] {adapter, restored}) {
            assertEquals(3, rows.getItemCount());
            assertEquals(ShoutoutDividerItem.VIEW_TYPE, rows.getItemViewType(1));
            View first = bind(rows, parent, 0);
            assertEquals("Good game!", text(first, R.id.skz_shoutout_item_text));
            assertEquals(activity.getString(R.string.skz_shoutout_owned), text(first, R.id.skz_shoutout_item_price));
            View third = bind(rows, parent, 2);
            assertEquals("250 Z", text(third, R.id.skz_shoutout_item_price));
            // One click per pass through the loop, so two clicks in all reach the listener.
            third.performClick();
        }
        // Both clicks carry s-2, so the restored row hands over a shoutout with the same id as the
        // original.
        assertEquals(2, clicked.size());
        assertEquals("s-2", clicked.get(0).getId());
        assertEquals("s-2", clicked.get(1).getId());
    }

    /** The saved state as a new process gets it back. */
    private static Bundle throughParcel(Bundle saved) {
        Parcel parcel = Parcel.obtain();
        // The read has to start from position 0; without the rewind below, createFromParcel would
        // read from where the write ended.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader lets the bundle unmarshal the test-visible classes it holds when its
        // contents are first read.
        restored.setClassLoader(ShoutoutAdapterTest.class.getClassLoader());
        parcel.recycle();
        return restored;
    }

    private static View bind(ShoutoutAdapter adapter, FrameLayout parent, int position) {
        // createViewHolder and bindViewHolder call the adapter's create and bind steps directly,
        // so no RecyclerView is needed; the view type comes from the position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The shoutout is parsed by the SDK's Gson from JSON built with String.format; %d writes the
     * price and %b writes true or false, and the text is inserted unescaped.
     */
    private static Shoutout shoutout(String id, String text, int price, boolean owned) {
        return Lanravo.GSON.fromJson(String.format("{\"id\":\"%s\",\"text\":\"%s\",\"price\":%d,\"owned\":%b}",
                id, text, price, owned), Shoutout.class);
    }
}
