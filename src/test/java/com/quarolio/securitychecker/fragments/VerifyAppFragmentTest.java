/*
 * Drives the Verify Apps screen through MainActivity under Robolectric. Each test sets
 * SafetyNetClient's static state before a tap and reads it afterwards to see whether consent was
 * asked for and a scan ran. Time moves only by idling the main looper, and the tests expect the
 * check to run two seconds after the tap.
 */
package com.quarolio.securitychecker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.safetynet.SafetyNetClient;
import com.quarolio.securitychecker.MainActivity;
import com.quarolio.securitychecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerifyAppFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // These fields are static and outlive each test, so they are reset before the activity is
        // built.
        SafetyNetClient.verifyAppsEnabled = false;
        SafetyNetClient.userConsents = false;
        SafetyNetClient.lastScanTimeMs = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startShowsButtonAndHidesProgress() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_apps_scanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_apps_scanner).getVisibility());
    }

    @Test
    public void tapAsksForConsentTwoSecondsLaterAndScansWhenGiven() {
        SafetyNetClient.userConsents = true;
        activity.findViewById(R.id.bt_apps_scanner).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.bt_apps_scanner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_apps_scanner).getVisibility());
        // At 1999 ms nothing has run yet. The extra 1 ms reaches the two-second mark, when consent
        // is given and the scan stamps its time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(SafetyNetClient.verifyAppsEnabled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(SafetyNetClient.verifyAppsEnabled);
        assertNotEquals(0, SafetyNetClient.lastScanTimeMs);
    }

    @Test
    public void refusedConsentEndsWithoutScan() {
        // userConsents is still false from setUp, so Verify Apps stays off and no scan time is
        // stamped.
        tapAndWait();
        assertFalse(SafetyNetClient.verifyAppsEnabled);
        assertEquals(0, SafetyNetClient.lastScanTimeMs);
        assertButtonIsBack();
    }

    @Test
    public void verifyAppsAlreadyOnScansWithoutAsking() {
        SafetyNetClient.verifyAppsEnabled = true;
        tapAndWait();
        assertNotEquals(0, SafetyNetClient.lastScanTimeMs);
        assertButtonIsBack();
    }

    @Test
    public void leavingBeforeTheCheckStartsSkipsIt() {
        SafetyNetClient.verifyAppsEnabled = true;
        activity.findViewById(R.id.bt_apps_scanner).performClick();
        // Destroying the activity before the delayed work fires must leave the scan unrun, so
        // lastScanTimeMs stays 0.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, SafetyNetClient.lastScanTimeMs);
    }

    private void assertButtonIsBack() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_apps_scanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_apps_scanner).getVisibility());
    }

    /**
     * Two seconds covers the delayed check and whatever it triggers, because tasks made by
     * Tasks.forResult are already complete.
     */
    private void tapAndWait() {
        activity.findViewById(R.id.bt_apps_scanner).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
