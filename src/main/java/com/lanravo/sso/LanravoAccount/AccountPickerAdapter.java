/*
 * Shows accounts as swipeable rows, each with a radio button, a name and a delete area that a
 * swipe reveals. The adapter tracks the selection itself in lastSelectedAccount and prevButton.
 * Row taps, radio taps, short swipes and the automatic first-row pick all update them. Each new
 * selection goes to the handler together with the previously selected button so the handler can
 * uncheck it. Deleting asks for confirmation, then removes the account through the account
 * controller and tells the handler.
 */
package com.lanravo.sso.LanravoAccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.lanravo.R;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.ContraUtils;

import java.util.ArrayList;

public class AccountPickerAdapter extends ArrayAdapter<LanravoAccount> {
    private final LayoutInflater mInflater;
    private final ViewBinderHelper binderHelper;
    private final AccountPickerAdapterHandler mActionListener;
    /**
     * Ensures row 0 is auto-selected at most once for the lifetime of this adapter, even as rows
     * are rebound.
     */
    private boolean hasSelectedDefault = false;

    private LanravoAccount lastSelectedAccount = null;
    /**
     * Radio button of the most recent selection, handed to onSelected as the previous button; with
     * recycling it may by then display another account.
     */
    private RadioButton prevButton = null;

    public interface AccountPickerAdapterHandler {
        void onSelected(LanravoAccount account, RadioButton button, RadioButton prevButton);
        void onDeleted();
    }

    public AccountPickerAdapter(
        Context context,
        ArrayList<LanravoAccount> accounts,
        AccountPickerAdapterHandler actionListener) {
        super(context, R.layout.account_picker_cell, accounts);
        mActionListener = actionListener;
        mInflater = LayoutInflater.from(context);
        binderHelper = new ViewBinderHelper();
        // Opening one row's delete panel closes any other open row.
        binderHelper.setOpenOnlyOne(true);
    }

    private class ViewHolder {
        RadioButton radioButton;
        TextView textView;
        View deleteView;
        SwipeRevealLayout swipeLayout;
    }

    /**
     * Only the positive button acts: it deletes by account name and then calls onDeleted, leaving
     * any list refresh to the handler; the negative button just dismisses.
     */
    private void confirmAccountDelete(final Context context, final LanravoAccount account, final ViewHolder holder) {
        new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
            .setTitle("Delete Account")
            .setMessage("Are you sure you want to delete this account?")
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AccountAuthController.getInstance(context).deleteAccount(account.getName());
                    mActionListener.onDeleted();
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // passthrough
                }
            })
            .setIcon(android.R.drawable.ic_dialog_info)
            .show();
    }

    private void onCellClick(LanravoAccount account, View view) {
        onAccountClick(view, account);
    }

    private void onAccountClick(View view, LanravoAccount account) {
        // The radio button is looked up inside the clicked view, but when the clicked view is the
        // radio button itself, that view is used directly.
        RadioButton button = view.findViewById(R.id.account_picker_radio_button);
        if (view instanceof RadioButton) {
            // Determine if click occurred on the button
            button = (RadioButton) view;
        }
        // Re-clicking the selected account only re-checks its button and updates prevButton,
        // without reporting the selection again.
        if (lastSelectedAccount == account) {
            button.setChecked(true);
            prevButton = button;
        } else {
            lastSelectedAccount = account;
            mActionListener.onSelected(account, button, prevButton);
            prevButton = button;
        }
    }

    private void onDeleteClick(LanravoAccount account, ViewHolder holder, View view) {
        confirmAccountDelete(getContext(), account, holder);
    }

    /**
     * Slide offsets run from 0 when closed to 1 when fully open; the closed and click thresholds
     * are compared against them below.
     */
    public static final float LAYOUT_CLOSED_THRESHOLD = .01f;
    public static final float LAYOUT_OPEN_THRESHOLD = .99f;
    public static final float SLIDE_TO_CLICK_THRESHOLD = .30f;
    public static final float SLIDE_THRESHOLD = .5f;
    /**
     * Largest offset seen in the current swipe; it is one field shared by every row.
     */
    private float maxSlide;

    /**
     * Example: offsets 0.05 then 0.2 store maxSlide 0.2; when the row closes below 0.01, 0.2 is
     * under 0.30, so the swipe counts as a click and maxSlide returns to 0. A swipe reaching 0.6
     * before closing instead resets maxSlide to 0.01 with no click.
     */
    private void registerSlideToClick(SwipeRevealLayout swipeLayout, float slideOffset, LanravoAccount account) {
        // Offsets that fall back toward closed but stay above 0.01 leave maxSlide unchanged, so
        // the peak is kept.
        if (slideOffset > LAYOUT_CLOSED_THRESHOLD && slideOffset >= maxSlide) {
            maxSlide = slideOffset;
        } else if (slideOffset < LAYOUT_CLOSED_THRESHOLD) {
            ContraUtils.log("MAX_SLIDE", "i", maxSlide + "");
            if (maxSlide < SLIDE_TO_CLICK_THRESHOLD && maxSlide != LAYOUT_CLOSED_THRESHOLD) { // trigger a click
                View button = swipeLayout.findViewById(R.id.account_picker_radio_button);
                onAccountClick(button, account);
                maxSlide = 0f;
            } else {
                maxSlide = LAYOUT_CLOSED_THRESHOLD;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LanravoAccount account = getItem(position);
        ViewHolder holder;
        // A new view caches its child lookups in a ViewHolder tag, and recycled views reuse it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.account_picker_cell, parent, false);
            holder = new ViewHolder();
            holder.radioButton = convertView.findViewById(R.id.account_picker_radio_button);
            holder.textView = convertView.findViewById(R.id.account_picker_name);
            holder.deleteView = convertView.findViewById(R.id.account_picker_delete_layout);
            holder.swipeLayout = convertView.findViewById(R.id.account_picker_swipe_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The first time row 0 is bound with an unchecked button, its account becomes the
        // selection and is reported to the handler.
        if (position == 0 && !holder.radioButton.isChecked() && !hasSelectedDefault) {
            hasSelectedDefault = true;
            // Select the first account on the list by default
            lastSelectedAccount = account;
            holder.radioButton.setChecked(true);
            mActionListener.onSelected(account, holder.radioButton, prevButton);
            prevButton = holder.radioButton;
        }
        // Since the view is recycled, you need to manually unselect items.
        holder.radioButton.setChecked((account != null && account == lastSelectedAccount) );

        // A null item keeps whatever listeners and text the recycled row already had.
        if (account != null) {
            // Keying swipe state by user id lets a recycled view restore the open or closed state
            // of the account it now shows.
            binderHelper.bind(holder.swipeLayout, account.getUserId());
            // Listeners are replaced on every bind so a recycled row acts on its current account.
            holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
                @Override
                public void onSlide(SwipeRevealLayout layout, float slideOffset) {
                    super.onSlide(layout, slideOffset);
                    // A short slide that returns to closed counts as a click
                    registerSlideToClick(layout, slideOffset, account);
                }
            });
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAccountClick(view, account);
                }
            });
            View cellLayout = holder.swipeLayout.findViewById(R.id.account_picker_cell_layout);
            // Tapping the row body selects the same way as the radio button, since onAccountClick
            // finds the button inside the cell.
            cellLayout.setOnClickListener(view -> onCellClick(account, view));
            holder.textView.setText(account.getName());
            holder.deleteView.setOnClickListener(view -> onDeleteClick(account, holder, view));
        }
        return convertView;
    }
}
