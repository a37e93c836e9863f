package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.lanravo.R;

/**
 * Blocking alert telling the user that this build of the game has been disabled. Its only button
 * goes back from the hosting activity, which closes the disabled screen.
 */
public class BinaryDisabledDialog extends DialogFragment {

    public static DialogFragment newInstance() {
        return new BinaryDisabledDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies the fragment's own cancelable flag to its dialog. So back and
        // outside taps cannot close it, and the button is the only way out.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_binary_disabled_title)
                .setMessage(R.string.skz_binary_disabled_message)
                .setCancelable(false)
                .setPositiveButton(R.string.skz_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity is null once the fragment is detached. Then the tap only
                        // closes the alert.
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                })
                .create();
    }
}
