/*
 * Base RecyclerView adapter that keeps its items in one list and takes each row's view type from
 * the item itself. It can write that list into a Bundle and rebuild itself from one.
 */
package com.lanravo.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractStateSavingAdapter<T extends AdapterItem, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String CONTENTS = "adapter_contents";
    protected final ArrayList<T> mItems = new ArrayList<>();

    public AbstractStateSavingAdapter() {

    }

    public AbstractStateSavingAdapter(Collection<? extends T> items) {
        mItems.addAll(items);
    }

    /**
     * Only appends to the list; nothing here notifies the RecyclerView, so the caller must do
     * that.
     */
    public void addAll(Collection<? extends T> items) {
        mItems.addAll(items);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    public View inflate(ViewGroup parent, int layoutResId) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed so layout params are resolved against it.
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(CONTENTS, mItems);
    }

    public AbstractStateSavingAdapter(Bundle inState) {
        // Expects a Bundle written by onSaveInstanceState, since it reads the same key.
        mItems.addAll(inState.<T>getParcelableArrayList(CONTENTS));
    }
}
