/*
 * Stand-in for Google Play services' SafetyNet client. It keeps the state that the service keeps
 * on a device: the Verify Apps setting, the user's answer to a consent request, and the harmful
 * apps that a scan finds.
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class SafetyNetClient {

    /** The device's Verify Apps setting: off until turned on. */
    public static boolean verifyAppsEnabled;
    /** The user's answer to the next request for consent to turn Verify Apps on. */
    public static boolean userConsents;
    /** The harmful apps that a scan finds: none until some are added. */
    public static final List<HarmfulAppsData> harmfulApps = new ArrayList<>();
    /** When the last scan ran, 0 before any. */
    public static long lastScanTimeMs;

    public Task<SafetyNetApi.VerifyAppsUserResponse> isVerifyAppsEnabled() {
        // Answers with an already completed task, unlike Google Play services, which completes it
        // once the service replies.
        return Tasks.forResult(new SafetyNetApi.VerifyAppsUserResponse(verifyAppsEnabled));
    }

    /** Turns Verify Apps on only when the user consents, and answers with the setting. */
    public Task<SafetyNetApi.VerifyAppsUserResponse> enableVerifyApps() {
        // No dialog is shown here; the static userConsents decides instead of the user.
        if (userConsents) {
            verifyAppsEnabled = true;
        }
        return isVerifyAppsEnabled();
    }

    /** Fails while Verify Apps is off; else stamps the scan time and answers with the list. */
    public Task<SafetyNetApi.HarmfulAppsResponse> listHarmfulApps() {
        if (!verifyAppsEnabled) {
            return Tasks.forException(new IllegalStateException("Verify Apps is off"));
        }
        lastScanTimeMs = System.currentTimeMillis();
        return Tasks.forResult(new SafetyNetApi.HarmfulAppsResponse(lastScanTimeMs, new ArrayList<>(harmfulApps)));
    }
}
