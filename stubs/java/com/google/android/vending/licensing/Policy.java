// Stand-in for the Google Play licensing library (LVL): the policy type and its answer codes.
package com.google.android.vending.licensing;

/**
 * Decides on a licence server's answer. The code here is the one the refusing stand-in hands to
 * LicenseCheckerCallback.dontAllow.
 */
public interface Policy {

    /** The server says this user holds no licence for the app. */
    public static final int NOT_LICENSED = 0x0231;
}
