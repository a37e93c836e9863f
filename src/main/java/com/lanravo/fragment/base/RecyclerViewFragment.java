package com.lanravo.fragment.base;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.widget.AbstractStateSavingAdapter;

/**
 * A home screen built around one RecyclerView. A state-saving adapter writes its items into the
 * saved state, so a subclass can rebuild it from the Bundle it gets back.
 */
public abstract class RecyclerViewFragment extends BaseHomeFragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // An adapter set before the recycler is attached here, so the two setters may be called in
        // either order.
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Replaces the adapter while keeping the views the recycler already holds.
     */
    public void swapAdapter(RecyclerView.Adapter adapter) {
        // The adapter is stored even without a recycler. A later setRecyclerView attaches it with
        // setAdapter.
        mAdapter = adapter;
        if (mRecyclerView != null) {
            mRecyclerView.swapAdapter(adapter, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Other adapters write nothing, so a subclass finds no items in the Bundle.
        if (mAdapter instanceof AbstractStateSavingAdapter) {
            ((AbstractStateSavingAdapter) mAdapter).onSaveInstanceState(outState);
        }
    }
}
