/*
 * Checked exception for failed file updates whose message embeds the error text and, in the full
 * form, the request URL and status code, which getCode and getRequestUrl also return. The
 * single-message form sets the code to -1 and the URL to null.
 */
package com.lanravo.storage;

import java.util.Locale;

/**
 * Exception returned when update requests fail for file updates.
 */
public class FileUpdateFailedException extends Exception {

    private final int code;
    private final String requestUrl;

    public FileUpdateFailedException(String message, String requestUrl, int code, Throwable cause) {
        super(String.format(Locale.getDefault(), "Update Failed with Error: %s, Request: %s (%d)", message,
                requestUrl, code), cause);
        this.requestUrl = requestUrl;
        this.code = code;
    }

    public FileUpdateFailedException(String message) {
        super(String.format(Locale.getDefault(), "Update Failed with Error: %s", message));
        this.requestUrl = null;
        this.code = -1;
    }

    public int getCode() {
        return code;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

}
