package com.lanravo.trophies;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AbstractStateSavingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Trophy cards, one per row in portrait and two per row in landscape.
 */
public class TrophyAdapter extends AbstractStateSavingAdapter<TrophyItem, TrophyViewHolder> {

    /**
     * Told when the gift of an awarded trophy is tapped.
     */
    public interface OnTrophyClickListener {
        void onTrophyClaim(Trophy trophy);
    }

    private final OnTrophyClickListener mListener;

    /**
     * Restores the rows saved by onSaveInstanceState.
     */
    public TrophyAdapter(Context context, Bundle savedInstanceState, OnTrophyClickListener listener) {
        // Rows come back exactly as they were saved, portrait or landscape, and are not rebuilt
        // for the current orientation.
        super(savedInstanceState);
        mListener = listener;
    }

    public TrophyAdapter(Context context, Trophy[] trophies, OnTrophyClickListener listener) {
        mListener = listener;
        addAll(toItems(context, trophies));
    }

    /**
     * Another user's trophies, shown without claiming. indexOfShared holds the positions in
     * trophies of the ones the local user has as well; those are listed first, in that order.
     */
    public TrophyAdapter(Context context, Trophy[] trophies, int[] indexOfShared) {
        // No listener: every holder gets null, so nothing is reported from this list.
        mListener = null;
        List<Trophy> ordered = new ArrayList<>();
        if (trophies != null) {
            boolean[] shared = new boolean[trophies.length];
            if (indexOfShared != null) {
                for (int index : indexOfShared) {
                    // Out-of-range and repeated indexes are skipped, so each trophy is listed
                    // once. For example, 5 trophies with indexOfShared {3, 0, 3, 9} give the order
                    // 3, 0, 1, 2, 4.
                    if (index >= 0 && index < trophies.length && !shared[index]) {
                        shared[index] = true;
                        ordered.add(trophies[index]);
                    }
                }
            }
            for (int i = 0; i < trophies.length; i++) {
                if (!shared[i]) {
                    ordered.add(trophies[i]);
                }
            }
        }
        // A null trophies array leaves the adapter empty.
        addAll(toItems(context, ordered.toArray(new Trophy[ordered.size()])));
    }

    /**
     * In landscape the trophies are paired into rows; an odd count leaves the last row's right
     * slot empty.
     */
    private static List<TrophyItem> toItems(Context context, Trophy[] trophies) {
        List<TrophyItem> items = new ArrayList<>();
        if (trophies == null) {
            return items;
        }
        // Orientation is read only here. After a rotation, the rows change only if a new adapter
        // is built.
        if (ViewUtils.isPortrait(context)) {
            for (Trophy trophy : trophies) {
                items.add(new TrophyItem.Portrait(trophy));
            }
        } else {
            for (int i = 0; i < trophies.length; i += 2) {
                // For example, 5 trophies give the rows (0, 1), (2, 3), (4, null).
                items.add(new TrophyItem.Landscape(trophies[i], i + 1 < trophies.length ? trophies[i + 1] : null));
            }
        }
        return items;
    }

    @Override
    public TrophyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than landscape falls back to the portrait layout and holder.
        if (viewType == TrophyItem.VIEW_TYPE_LANDSCAPE) {
            return new TrophyViewHolder.Landscape(inflate(parent, R.layout.skz_trophy_item_landscape), mListener);
        }
        return new TrophyViewHolder.Portrait(inflate(parent, R.layout.skz_trophy_item), mListener);
    }

    @Override
    public void onBindViewHolder(TrophyViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }
}
