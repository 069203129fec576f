/*
 * Stand-in for the consent platform's request parameters, so that the project builds and runs
 * without the platform.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {
    public static final class Builder {
        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
