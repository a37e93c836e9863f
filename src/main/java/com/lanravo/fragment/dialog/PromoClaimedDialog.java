/*
 * Builds a one-button alert about a claimed promo code. newInstance stores the code in the
 * fragment arguments, and onCreateDialog reads it back to pick the message.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.model.PromoCode;

/**
 * Congratulates the user on a claimed promo code.
 */
public class PromoClaimedDialog extends DialogFragment {

    /**
     * Key of the promo code in the arguments bundle. newInstance and onCreateDialog must use the
     * same key.
     */
    private static final String ARG_PROMO_CODE = ".promoCode";

    public static PromoClaimedDialog newInstance(PromoCode promoCode) {
        PromoClaimedDialog dialog = new PromoClaimedDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROMO_CODE, promoCode);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Without a promo code the message leaves out the code.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Precondition: the dialog comes from newInstance, since only that method sets the
        // arguments read here.
        PromoCode promoCode = getArguments().getParcelable(ARG_PROMO_CODE);
        // A promo code whose getCode is null also takes the no-code message, so null is never
        // formatted into the text.
        String message = promoCode != null && promoCode.getCode() != null
                ? getString(R.string.skz_promo_claimed_message, promoCode.getCode())
                : getString(R.string.skz_promo_claimed_message_no_code);
        // The OK button has no listener, so tapping it only dismisses the alert.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_promo_claimed_title)
                .setMessage(message)
                .setPositiveButton(R.string.skz_ok, null)
                .create();
    }
}
