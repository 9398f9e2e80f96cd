/*
 * Stand-in for the User Messaging Platform (consent), which no registry here serves: only the
 * members AdManager calls. Consent needs no form here.
 */
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
