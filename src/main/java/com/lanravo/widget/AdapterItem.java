package com.lanravo.widget;

import android.os.Parcelable;

/**
 * An item of an AbstractStateSavingAdapter. It is Parcelable so the adapter can save it in a
 * Bundle, and it names the view type the adapter builds for it.
 */
public interface AdapterItem extends Parcelable {
    int getViewType();
}
