/*
 * Feeds a RecyclerView from a list of AdapterItems and picks a layout by item view type. Divider
 * items get a bare holder, and every other type gets a shoutout row holder that shows the text and
 * either an owned label or a formatted price. Each row holder remembers the shoutout it was bound
 * to, so a tap can pass that shoutout to the listener. Items come either from a list or from a
 * Bundle restored through the base class.
 */
package com.lanravo.shoutout;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.model.Shoutout;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AbstractStateSavingAdapter;
import com.lanravo.widget.AdapterItem;

import java.util.List;

/**
 * Lists shoutouts with dividers between them. An owned shoutout is marked as owned, any other one
 * shows its price; tapping a row hands its shoutout to the listener.
 */
public class ShoutoutAdapter extends AbstractStateSavingAdapter<AdapterItem, RecyclerView.ViewHolder> {

    private final Context mContext;
    private final ShoutoutListener mListener;

    public ShoutoutAdapter(Context context, List<? extends AdapterItem> items, ShoutoutListener listener) {
        super(items);
        mContext = context;
        mListener = listener;
    }

    /**
     * Restores the items saved by onSaveInstanceState.
     */
    public ShoutoutAdapter(Context context, Bundle savedInstanceState, ShoutoutListener listener) {
        super(savedInstanceState);
        mContext = context;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than the divider's gets the shoutout layout, so every non-divider
        // item must be a ShoutoutItem; onBindViewHolder casts to that type.
        if (viewType == ShoutoutDividerItem.VIEW_TYPE) {
            return new DividerHolder(inflate(parent, R.layout.shoutout_divider_item));
        }
        return new ShoutoutHolder(inflate(parent, R.layout.shoutout_item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider holders need no binding. For any other holder, the item at this position is cast
        // to ShoutoutItem and its shoutout is bound.
        if (holder instanceof ShoutoutHolder) {
            ((ShoutoutHolder) holder).bind(((ShoutoutItem) mItems.get(position)).shoutout);
        }
    }

    private class ShoutoutHolder extends RecyclerView.ViewHolder {
        private final TextView mText;
        private final TextView mPrice;
        private Shoutout mShoutout;

        ShoutoutHolder(View itemView) {
            super(itemView);
            mText = ViewUtils.byId(itemView, R.id.skz_shoutout_item_text);
            mPrice = ViewUtils.byId(itemView, R.id.skz_shoutout_item_price);
            // The click listener is attached once per holder. A tap reads mShoutout, which changes
            // whenever the holder is recycled and bound again.
            itemView.setOnClickListener(v -> onClicked(v));
        }

        void bind(Shoutout shoutout) {
            mShoutout = shoutout;
            mText.setText(shoutout.getText());
            // For an owned shoutout the owned label takes the place of the price. Otherwise the
            // price string resource is formatted with the shoutout's price as its argument.
            if (shoutout.isOwned()) {
                mPrice.setText(R.string.skz_shoutout_owned);
            } else {
                mPrice.setText(mContext.getString(R.string.skz_shoutout_price, shoutout.getPrice()));
            }
        }

        private void onClicked(View v) {
            // A null listener is allowed, and a tap before the first bind has no shoutout; in both
            // cases the tap does nothing.
            if (mListener != null && mShoutout != null) {
                mListener.onShoutoutClicked(mShoutout);
            }
        }
    }

    private static class DividerHolder extends RecyclerView.ViewHolder {
        DividerHolder(View itemView) {
            super(itemView);
        }
    }
}
