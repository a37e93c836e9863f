package com.lanravo.sso.LanravoAccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.lanravo.R;
import com.lanravo.sso.AccountAuthController;

/**
 * Chooser over the Lanravo accounts stored on this device. The user picks one with its radio
 * button (the first is picked at the start) and signs in with it, or cancels; an account can also
 * be swiped open and deleted from the store.
 */
public class LanravoAccountPicker {

    /**
     * Called once, with the chosen account, or with null when the user cancels or no account is
     * left.
     */
    public interface AccountPickerHandler {
        void completion(@Nullable LanravoAccount account);
    }

    private final Activity mActivity;
    private final AccountPickerHandler mHandler;
    private final ListView mListView;
    private AlertDialog mDialog;
    private LanravoAccount mSelected;
    /**
     * Set by the first complete call. Later calls from the buttons, a cancel or a deletion are
     * ignored, so the handler hears exactly one result.
     */
    private boolean mCompleted;

    private LanravoAccountPicker(Activity activity, AccountPickerHandler handler) {
        mActivity = activity;
        mHandler = handler;
        mListView = new ListView(activity);
    }

    /**
     * Returns at once. The answer arrives later through the handler.
     */
    public static void displayAccountPicker(Activity activity, AccountPickerHandler handler) {
        LanravoAccountPicker picker = new LanravoAccountPicker(activity, handler);
        picker.show();
    }

    private void show() {
        loadAccounts();
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.skz_account_picker_title)
                .setView(mListView)
                .setPositiveButton(R.string.skz_account_picker_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mSelected stays null until the adapter reports a selection, so this path
                        // can pass null as well.
                        complete(mSelected);
                    }
                })
                .setNegativeButton(R.string.skz_sign_in_forgot_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        complete(null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        complete(null);
                    }
                })
                .create();
        mDialog.show();
    }

    /**
     * A fresh adapter over the stored accounts; it picks the first account again as it draws.
     */
    private void loadAccounts() {
        // Cleared because the new adapter picks its first account again through onSelected as it
        // draws.
        mSelected = null;
        mListView.setAdapter(new AccountPickerAdapter(mActivity,
                AccountAuthController.getInstance(mActivity).getLanravoAccounts(),
                new AccountPickerAdapter.AccountPickerAdapterHandler() {
                    @Override
                    public void onSelected(LanravoAccount account, RadioButton button, RadioButton prevButton) {
                        // The rows are separate radio buttons, so only one stays checked because
                        // the previous one is unchecked here. A repeated tap on the same button is
                        // left alone.
                        if (prevButton != null && prevButton != button) {
                            prevButton.setChecked(false);
                        }
                        button.setChecked(true);
                        mSelected = account;
                    }

                    @Override
                    public void onDeleted() {
                        // Deleting the last account closes the dialog and reports null. Otherwise
                        // the list is rebuilt from the store, and the selection starts over.
                        if (AccountAuthController.getInstance(mActivity).getAccountCount() == 0) {
                            // dismiss does not fire the cancel listener, so complete has to be
                            // called directly.
                            mDialog.dismiss();
                            complete(null);
                        } else {
                            loadAccounts();
                        }
                    }
                }));
    }

    /**
     * Common exit for sign-in, cancel, dismissal by cancel and deletion of the last account.
     */
    private void complete(@Nullable LanravoAccount account) {
        if (!mCompleted) {
            mCompleted = true;
            mHandler.completion(account);
        }
    }
}
