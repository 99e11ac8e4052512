/*
 * Stand-in for Google Play services' SafetyNet entry point. The real client binds to Google Play
 * services on a device, which this build's hosts lack; SafetyNetClient plays that service's part.
 */
package com.google.android.gms.safetynet;

import android.app.Activity;

import java.util.Objects;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        Objects.requireNonNull(activity, "activity");
        // The activity is only checked for null here, unlike Google Play services, which ties the
        // client to it.
        return new SafetyNetClient();
    }
}
