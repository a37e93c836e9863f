package com.lanravo.fragment.dialog;

import com.lanravo.R;

/**
 * Canned alerts for GeneralAlertDialog: the message shown and which buttons it offers.
 */
public enum GeneralAlertDialogType {
    /**
     * The request never got an answer. Cancel and Retry are shown, so a retry listener can run
     * the request again.
     */
    HTTP_CONNECTION_ERROR(R.string.skz_http_connection_error, true, false),
    /**
     * The server refused the email address; only OK is shown.
     */
    EMAIL_VALIDATION_ERROR(R.string.skz_email_validation_error, false, true);

    private final int errorMessage;
    private final boolean showCancel;
    private final boolean showOk;

    /**
     * The arguments are message, showCancel, showOk. HTTP_CONNECTION_ERROR passes (true, false)
     * and EMAIL_VALIDATION_ERROR passes (false, true).
     */
    GeneralAlertDialogType(int errorMessage, boolean showCancel, boolean showOk) {
        this.errorMessage = errorMessage;
        this.showCancel = showCancel;
        this.showOk = showOk;
    }

    /**
     * A string resource id.
     */
    public int getErrorMessage() {
        return errorMessage;
    }

    /**
     * Each type shows exactly one of Cancel and OK, never both.
     */
    public boolean isShowCancel() {
        return showCancel;
    }

    public boolean isShowOk() {
        return showOk;
    }
}
