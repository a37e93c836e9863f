/*
 * Shows a non-cancelable alert with a caller-supplied message and one button that opens the system
 * date settings. If no activity handles date settings, it opens general settings instead. If
 * neither resolves, or launching throws, it shows a fallback toast. The message travels in the
 * fragment arguments, and onCreateDialog reads it from there, so a recreated dialog shows the same
 * text.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.util.ContraUtils;

public class SystemTimeErrorDialog extends DialogFragment {

    private String message;

    /**
     * Static and shared by all instances; overwritten with the app's package name each time a
     * dialog is created, and empty before that.
     */
    public static String packageName = "";

    private static final String ARG_MESSAGE = "message";

    /** For the system, which recreates the dialog from saved state with its arguments. */
    public SystemTimeErrorDialog() {
    }

    /**
     * The message is also put in the fragment arguments, so it survives the fragment being
     * recreated from saved state.
     */
    public SystemTimeErrorDialog(String message) {
        this.message = message;
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        setArguments(args);
    }

    private DialogInterface.OnClickListener getClickListener() {
        // The application context is taken while the fragment is attached, and the toasts below
        // use it.
        final Context context = getActivity().getApplicationContext();
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                try {
                    // resolveActivity returns null when no installed activity handles the intent,
                    // which selects the next fallback.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        SystemTimeErrorDialog.this.startActivity(intent);
                    } else {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            SystemTimeErrorDialog.this.startActivity(intent);
                        } else {
                            Toast.makeText(context, R.string.skz_system_time_error_fallback_message, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    ContraUtils.log("SystemTimeErrorDialog", "e", e, "Error opening settings activity");
                    Toast.makeText(context, R.string.skz_system_time_error_fallback_message, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    public static SystemTimeErrorDialog newInstance(String message) {
        return new SystemTimeErrorDialog(message);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        packageName = getActivity().getApplicationContext().getPackageName();
        // Always taken from the arguments, so recreation from saved state yields the message
        // passed to the constructor.
        message = getArguments().getString(ARG_MESSAGE);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.skz_system_time_error_title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.skz_system_time_error_cta, getClickListener()).create();
        // Both the AlertDialog and the fragment are made non-cancelable, so back presses and
        // outside touches do not close it; the positive button is the only way out.
        super.setCancelable(false);
        return dialog;
    }
}
