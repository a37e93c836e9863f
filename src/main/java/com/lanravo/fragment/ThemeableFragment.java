package com.lanravo.fragment;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.util.LanravoStyleManager;
import com.squareup.picasso.Picasso;

/**
 * A home screen that draws the theme's background and can push further screens.
 */
public class ThemeableFragment extends BaseHomeFragment {

    /**
     * Applies the themed background to the view with backgroundViewId: a bundled or gradient
     * drawable is set as its background, and a theme image URI is loaded into it when it is an
     * ImageView. Without a theme background the layout's own background stays.
     */
    protected void setupBackground(View root, int backgroundViewId) {
        final View bg = byId(root, backgroundViewId);
        if (bg == null) {
            return;
        }
        // The result is a Drawable, a Uri or neither. For neither, the layout's own background
        // stays.
        final Object background = LanravoStyleManager.getBackground(getContext());
        if (background instanceof Drawable) {
            bg.setBackground((Drawable) background);
        } else if (background instanceof Uri && bg instanceof ImageView) {
            // A Uri background is ignored unless the view is an ImageView.
            Picasso.get().load((Uri) background).into((ImageView) bg);
        }
    }

    /**
     * Pushes the fragment into the home activity's contents container, on its back stack.
     */
    protected void navigateTo(Fragment fragment) {
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        // With no home activity the push is dropped.
        if (homeActivity != null) {
            homeActivity.navigateTo(fragment);
        }
    }
}
