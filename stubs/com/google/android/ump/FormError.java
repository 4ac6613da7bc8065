/*
 * Stand-in for the User Messaging Platform (UMP) consent SDK, which is not served here.
 * The consent update succeeds and no form is required: the form listener is called at once.
 */
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
