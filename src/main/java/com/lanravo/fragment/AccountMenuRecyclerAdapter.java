/*
 * Binds a list of menu rows into account_menu_listitem views, each row a pair of title string
 * resource id and icon drawable id. Badge counts are kept per title id in a map that starts at
 * zero for every item. updateBadgeCount changes one count and rebinds all rows. onBindViewHolder
 * styles each row through setItemViewTheme, sets its icon and text, and gives the text view a
 * fixed view id for the known help titles. It also records the first holder bound at each
 * position.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravo.R;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.lanravo.widget.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * {@link RecyclerView.Adapter} to populate the Account Menu list items
 */
public class AccountMenuRecyclerAdapter extends RecyclerView.Adapter<AccountMenuRecyclerAdapter.ViewHolder> {

    /**
     * first is the title string resource id, also the badgeCounts key and the value compared
     * against the help strings; second is the icon drawable id.
     */
    private List<Pair<Integer, Integer>> itemList;
    /**
     * Items with the same title id share one entry, so they always show the same badge.
     */
    private Map<Integer,Integer> badgeCounts;
    private Context context;
    /**
     * Indexed by adapter position; gaps are padded with null, and a slot keeps the first holder
     * bound there and is never replaced.
     */
    private final ArrayList<ViewHolder> itemViewHolders;

    /**
     * Constructor for the adapter.
     *
     * @param context The current context.
     * @param itemList The list of string resource and image resource pairs to populate the view with.
     */
    public AccountMenuRecyclerAdapter( Context context, List<Pair<Integer, Integer>> itemList) {
        this.context = context;
        this.itemList = itemList;
        this.badgeCounts = new HashMap<>();
        // Seeding every title with 0 makes badgeCounts.get non-null at bind time, where the value
        // is unboxed into an int parameter and a null would throw.
        for(Pair<Integer, Integer> item: itemList){
            badgeCounts.put(item.first, 0);
        }
        this.itemViewHolders = new ArrayList<>();
    }

    private void setItemViewTheme(LinearLayout itemViewBackground, LinearLayout btnBackground, ImageView buttonIcon, FontTextView buttonText, FrameLayout badgeBackground, AutoResizeTextView badgeText, int badgeCount){
        int viewBackgroundTheme = ThemeStyleManager.getViewPrimaryColor();
        double tertiaryOpacity = ThemeStyleManager.getOpacityTertiary();
        // The primary view color with the tertiary opacity applied; both gradient stops are that
        // same color, so the result is a solid fill with rounded corners.
        int newColor = LanravoStyleManager.applyOpacityToHexColor(viewBackgroundTheme, tertiaryOpacity);
        int[] buttonGradient = {newColor, newColor};

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, buttonGradient);
        gradientDrawable.setCornerRadius(10f);

        itemViewBackground.setBackground(gradientDrawable);
        btnBackground.setBackground(ThemeStyleManager.getBtnGradientTwo());

        Typeface typeface = ThemeStyleManager.getFontSecondary(context);
        buttonText.setTypeface(typeface);
        badgeText.setTypeface(typeface);
        int text_color = ThemeStyleManager.getBtnTextColorTwo();
        buttonText.setTextColor(text_color);
        badgeText.setTextColor(text_color);
        buttonIcon.setColorFilter(text_color);

        String badgeStr = String.valueOf(badgeCount);
        if(badgeStr.equals("null")) badgeStr = "0";
        Integer badgeInt = Integer.valueOf(badgeStr);
        // Only counts strictly above MAX_BADGE_COUNT show BADGE_OVERFLOW_STRING; a count equal to
        // the maximum still shows its number.
        if(badgeInt > MenuDrawerFragment.MAX_BADGE_COUNT){
            badgeStr = MenuDrawerFragment.BADGE_OVERFLOW_STRING;
        }
        badgeText.setText(badgeStr);
        // hide the badge unless
        // there is a message to show.
        badgeBackground.setVisibility(View.GONE);
        // The badge is hidden first on every bind because holders are reused, so a row that had a
        // badge loses it when its count drops to 0; a shown badge makes the title text wrap its
        // content to leave room.
        if(badgeCount > 0) {
            badgeBackground.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams mLayoutParams = buttonText.getLayoutParams();
            mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            buttonText.setLayoutParams(mLayoutParams);
        }
    }

    @Override
    public int getItemCount()
    {
        return itemList.size();
    }

    protected void updateBadgeCount(int titleResId, int count){
        badgeCounts.put(titleResId, count);
        // Rebinds every row rather than one position, since the adapter does not look up a
        // position from a title id.
        notifyItemRangeChanged(0, getItemCount());
    }
    /**
     * Bind the views to the {@link ViewHolder}.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Grows the list with nulls until the position is a valid index, so set() below cannot go
        // out of range.
        while(itemViewHolders.size() <= position){
            itemViewHolders.add(null);
        }
        if(itemViewHolders.get(position) == null){
            itemViewHolders.set(position, holder);
        }
        Pair<Integer, Integer> item = itemList.get(position);

        LinearLayout buttonBackground = holder.itemViewBackground;
        LinearLayout btn_background = holder.btnBackground;
        ImageView buttonIcon = holder.itemImage;
        FontTextView buttonText = holder.itemText;
        FrameLayout badgeBackground = holder.itemBadge;
        AutoResizeTextView itemBadgeText = holder.itemBadgeText;

        // The count comes from the map by title id, not by position.
        setItemViewTheme(buttonBackground, btn_background, buttonIcon, buttonText, badgeBackground, itemBadgeText, badgeCounts.get(item.first));

        buttonIcon.setImageResource(item.second);
        buttonText.setText(item.first);

        // Only these five help titles give the text view a fixed view id; for any other title the
        // id is not touched here.
        if(item.first == R.string.skz_help_reset_tutorial){
            buttonText.setId(R.id.RESET_TUTORIALS);
        }else if(item.first == R.string.skz_help_game_tutorial){
            buttonText.setId(R.id.VIEW_GAME_TUTORIAL);
        }else if(item.first == R.string.skz_help_faq){
            buttonText.setId(R.id.FAQS);
        }else if(item.first == R.string.skz_help_contact){
            buttonText.setId(R.id.CONTACT_US);
        }else if(item.first == R.string.skz_help_support_messages){
            buttonText.setId(R.id.SUPPORT_MESSAGES);
        }
    }

    /**
     * Inflates the item views, that define the grid of items.
     */
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView adds the returned view itself.
        View view = inflater.inflate(R.layout.account_menu_listitem, parent, false);
        return new ViewHolder(view);
    }

    /**
     * ViewHolder that describes the views to bind to the data in the RecyclerView.
     * <p>
     * The icon is the image and text is the string of the item.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout itemViewBackground;
        final LinearLayout btnBackground;
        final ImageView itemImage;
        final FontTextView itemText;
        final FrameLayout itemBadge;
        final AutoResizeTextView itemBadgeText;

        /**
         * To help get the views corresponding {@link R.id} views included in the account menu list item.
         */
        ViewHolder(View itemView) {
            super(itemView);
            // The layout's root view must be a LinearLayout; otherwise this cast throws.
            itemViewBackground = (LinearLayout)itemView;
            btnBackground = itemView.findViewById(R.id.account_item_background_container);
            itemImage = itemView.findViewById(R.id.account_menu_button_image);
            itemText = itemView.findViewById(R.id.account_menu_button_text);
            itemBadge = itemView.findViewById(R.id.account_menu_badge);
            itemBadgeText = itemView.findViewById(R.id.account_menu_badge_text);
        }
    }

}
