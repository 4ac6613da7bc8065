/*
 * Stand-in for the User Messaging Platform (UMP) consent SDK, which is not served here.
 * The consent update succeeds and no form is required: the form listener is called at once.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
