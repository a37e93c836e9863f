/*
 * Stand-in for the cloud SDK's sync storage error
 * (com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException).
 */
package com.amazonaws.mobileconnectors.cognito.exceptions;

public class DataStorageException extends RuntimeException {
    public DataStorageException(String message) {
        super(message);
    }
}
