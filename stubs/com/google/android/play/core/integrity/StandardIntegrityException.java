// Stand-in for Play Integrity's StandardIntegrityException: a standard-API error with its error code.
package com.google.android.play.core.integrity;

public class StandardIntegrityException extends Exception {
    private final int errorCode;

    public StandardIntegrityException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
