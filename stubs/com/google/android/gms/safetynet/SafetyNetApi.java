/*
 * Stand-in for Google Play services' SafetyNet answers: the responses that SafetyNetClient gives.
 */
package com.google.android.gms.safetynet;

import java.util.List;

/**
 * The responses here are plain value holders with fixed fields, unlike Play services, where they
 * extend Response and read their values from a wrapped result.
 */
public interface SafetyNetApi {

    class VerifyAppsUserResponse {
        private final boolean verifyAppsEnabled;

        VerifyAppsUserResponse(boolean verifyAppsEnabled) {
            this.verifyAppsEnabled = verifyAppsEnabled;
        }

        public boolean isVerifyAppsEnabled() {
            return verifyAppsEnabled;
        }
    }

    class HarmfulAppsResponse {
        private final long lastScanTimeMs;
        private final List<HarmfulAppsData> harmfulApps;

        HarmfulAppsResponse(long lastScanTimeMs, List<HarmfulAppsData> harmfulApps) {
            this.lastScanTimeMs = lastScanTimeMs;
            this.harmfulApps = harmfulApps;
        }

        public long getLastScanTimeMs() {
            return lastScanTimeMs;
        }

        public List<HarmfulAppsData> getHarmfulAppsList() {
            return harmfulApps;
        }
    }
}
