package com.lanravo.fragment.base;

import com.lanravo.fragment.dialog.ProgressModalDialog;

/**
 * A screen pushed into the home activity's contents container. It has a title and can cover itself
 * with the blocking progress modal.
 */
public abstract class BaseHomeFragment extends BaseLanravoFragment {

    /**
     * The screen's title; null when the screen has none.
     */
    public String getTitle() {
        // A subclass overrides this to show a title.
        return null;
    }

    /**
     * Shows the progress modal in this fragment's manager, replacing one already shown there.
     */
    protected void showProgressModal() {
        // The modal goes into the manager that holds this fragment, so sibling screens in that
        // manager share it.
        ProgressModalDialog.show(getFragmentManager());
    }

    /**
     * Once the fragment is detached its manager is null and this does nothing.
     */
    protected void hideProgressModal() {
        ProgressModalDialog.dismiss(getFragmentManager());
    }
}
