/*
 * Tests SecurityUtils on Robolectric's host. It covers root detection by an su file on disk,
 * root-app checks through the shadow package manager and network state through the shadow
 * ConnectivityManager. It also covers the request nonce and reachability of the host that the test
 * puts in the ping.host property.
 */
package com.quarolio.securitychecker.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.TextView;

import com.scottyab.rootbeer.RootBeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rootedOnlyWhileSuExistsInAListedDirectory() throws Exception {
        // The path is on the host's file system, so the test creates and removes a real file
        // there.
        File su = new File("/data/local/xbin/su");
        assertFalse(SecurityUtils.isDeviceRooted());
        su.getParentFile().mkdirs();
        assertTrue(su.createNewFile());
        try {
            assertTrue(SecurityUtils.isDeviceRooted());
        } finally {
            // Deleting in finally keeps a failed assertion from leaving su behind, which would
            // break the first check of later runs.
            su.delete();
        }
        assertFalse(SecurityUtils.isDeviceRooted());
    }

    @Test
    public void rootDetailShowsEachAppCheck() {
        TextView[] views = showRootDetail();
        assertEquals("Not detected", views[0].getText().toString());
        assertEquals("Not detected", views[1].getText().toString());

        // Installing these two packages must flip slots 0 and 1 to Detected while slot 4 stays Not
        // detected, so each slot follows its own check.
        install("eu.chainfire.supersu");
        install("com.koushikdutta.rommanager");
        views = showRootDetail();
        assertEquals("Detected", views[0].getText().toString());
        assertEquals("Detected", views[1].getText().toString());
        assertEquals("Not detected", views[4].getText().toString());
    }

    @Test
    public void networkAvailableOnlyWithAConnectedNetwork() {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        assertTrue(SecurityUtils.isNetworkAvailable(context));
        // Robolectric starts with a connected active network, and clearing the active network info
        // must make the check false.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(SecurityUtils.isNetworkAvailable(context));
    }

    @Test
    public void nonceIsRandomBytesThenDataAndModel() {
        // The expected tail is the data followed by Build.MODEL in the default charset, after 24
        // leading bytes. For "abc" and a seven-byte model, the nonce is 24 + 10 = 34 bytes.
        byte[] tail = ("abc" + Build.MODEL).getBytes();
        byte[] nonce = SecurityUtils.getRequestNonce("abc");
        assertEquals(24 + tail.length, nonce.length);
        assertArrayEquals(tail, Arrays.copyOfRange(nonce, 24, nonce.length));
        // Two calls with the same data must differ in the first 24 bytes, showing that those bytes
        // are drawn fresh each time.
        assertFalse(Arrays.equals(Arrays.copyOf(nonce, 24),
                Arrays.copyOf(SecurityUtils.getRequestNonce("abc"), 24)));
    }

    @Test
    public void onlineWhenTheHostAnswersAPing() {
        // The loopback address answers locally. Names under .invalid are reserved and never
        // resolve, so isOnline must be false, and finally restores the loopback host for other
        // tests.
        System.setProperty("ping.host", "127.0.0.1");
        assertTrue(SecurityUtils.isOnline());
        System.setProperty("ping.host", "nohost.invalid");
        try {
            assertFalse(SecurityUtils.isOnline());
        } finally {
            System.setProperty("ping.host", "127.0.0.1");
        }
    }

    private TextView[] showRootDetail() {
        // Six fresh TextViews receive the results in argument order, and the tests read only slots
        // 0, 1 and 4.
        TextView[] views = new TextView[6];
        for (int i = 0; i < views.length; i++) {
            views[i] = new TextView(context);
        }
        SecurityUtils.setRootCheckerDetailResult(context, new RootBeer(context),
                views[0], views[1], views[2], views[3], views[4], views[5]);
        return views;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's package manager so that lookups by name find
        // it.
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
