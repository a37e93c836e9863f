package com.lanravo.fragment.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.lanravo.util.ViewUtils;

/**
 * Common base of the SDK's native screens, with the view lookup helpers they share.
 */
public abstract class BaseLanravoFragment extends Fragment {

    /**
     * The view type comes from the caller's assignment. Both helpers only hand the lookup to
     * ViewUtils.
     */
    protected <T extends View> T byId(View root, int id) {
        return ViewUtils.byId(root, id);
    }

    /**
     * Returns null without setting a listener when the id is not found under root.
     */
    protected <T extends View> T byIdWithClick(View root, int id, View.OnClickListener onClick) {
        return ViewUtils.byIdWithClick(root, id, onClick);
    }
}
