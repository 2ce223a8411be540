/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump): consent request
 * parameters (none are kept).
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
