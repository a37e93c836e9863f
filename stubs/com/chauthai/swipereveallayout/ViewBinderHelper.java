/*
 * Replaces the swipe-reveal layout library's ViewBinderHelper
 * (com.chauthai.swipereveallayout.ViewBinderHelper) with a small working helper of its own, for
 * lists whose rows are SwipeRevealLayouts: it binds a (possibly recycled) layout to the id of the
 * item it shows, remembers for each id whether its row is open and restores that on binding, and,
 * when set to open only one, closes the other bound rows when one opens.
 */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

public class ViewBinderHelper {
    private final Map<String, Boolean> mOpenedById = new HashMap<>();
    private final Map<String, SwipeRevealLayout> mLayoutsById = new HashMap<>();
    private final Map<SwipeRevealLayout, String> mIdsByLayout = new HashMap<>();
    private boolean mOpenOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        mOpenOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, String id) {
        // A recycled layout leaves the id it showed before.
        String previousId = mIdsByLayout.remove(layout);
        if (previousId != null) {
            mLayoutsById.remove(previousId);
        }
        SwipeRevealLayout previousLayout = mLayoutsById.put(id, layout);
        if (previousLayout != null && previousLayout != layout) {
            mIdsByLayout.remove(previousLayout);
            previousLayout.setStateListener(null);
        }
        mIdsByLayout.put(layout, id);

        // Restore the row's state quietly before listening for changes again.
        layout.setStateListener(null);
        Boolean opened = mOpenedById.get(id);
        if (opened != null && opened) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout view, boolean isOpened) {
                onLayoutStateChanged(view, isOpened);
            }
        });
    }

    private void onLayoutStateChanged(SwipeRevealLayout layout, boolean opened) {
        String id = mIdsByLayout.get(layout);
        if (id == null) {
            return;
        }
        mOpenedById.put(id, opened);
        if (opened && mOpenOnlyOne) {
            for (Map.Entry<String, Boolean> entry : mOpenedById.entrySet()) {
                if (!entry.getKey().equals(id)) {
                    entry.setValue(false);
                }
            }
            for (Map.Entry<String, SwipeRevealLayout> entry : mLayoutsById.entrySet()) {
                if (!entry.getKey().equals(id) && entry.getValue().isOpened()) {
                    entry.getValue().close(true);
                }
            }
        }
    }
}
