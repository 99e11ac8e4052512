/*
 * Static helpers for the app's security checks. They look for an su binary in fixed directories,
 * build a random nonce, test connectivity either through ConnectivityManager or by running ping,
 * and fill six TextViews with RootBeer check results. They share only constants.
 */
package com.quarolio.securitychecker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.TextView;

import com.quarolio.securitychecker.R;
import com.scottyab.rootbeer.RootBeer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Security Utility methods
 *
 */
public class SecurityUtils {

    public static final boolean DEBUG_ADS = false;


    private static final String TAG = SecurityUtils.class.getSimpleName();

    /**
     * Directories searched in this order by doesFileExists, and the first match ends the search.
     */
    private static final String[] pathList = {
            "/sbin/",
            "/system/bin/",
            "/system/xbin/",
            "/data/local/xbin/",
            "/data/local/bin/",
            "/system/sd/xbin/",
            "/system/bin/failsafe/",
            "/data/local/"
    };

    private static final String KEY_SU = "su";

    /**
     * Counts as rooted only when a file named su exists in one of the pathList directories. Its
     * permissions are not examined.
     */
    public static boolean isDeviceRooted() {
        return doesFileExists(KEY_SU);
    }

    private static boolean doesFileExists(String fileName) {
        boolean found = false;
        for (String pathStr : pathList) {
            // Each entry already ends with a slash, so the join doubles it: "/sbin/" + "/" + "su"
            // gives "/sbin//su", which the filesystem resolves the same as "/sbin/su".
            File file = new File(pathStr + "/" + fileName);
            // found is overwritten on each pass, so the break is what keeps a true value. If no
            // path matches, the last false is returned.
            found = file.exists();
            if (found) {
                LogUtils.d(TAG, pathStr + " contains su binary");
                break;
            }
        }
        return found;
    }

    /**
     * Builds a nonce from 24 random bytes followed by the given data and the device model.
     *
     * @param data data to include in the nonce
     * @return the nonce
     */
    public static byte[] getRequestNonce(String data) {
        // Length in bytes of the random prefix. For example, data "abc" and model "Pixel" give 24
        // + 8 = 32 bytes with ASCII text in Android's UTF-8 default charset. A null data adds the
        // text "null".
        int count = 24;
        String nonceData = data + Build.MODEL;
        Random random = new SecureRandom();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonce = new byte[count];
        random.nextBytes(nonce);
        // write(byte[]) declares IOException, so it must be caught, and in that case the method
        // returns null.
        try {
            bytes.write(nonce);
            bytes.write(nonceData.getBytes());
        } catch (IOException e) {
            return null;
        }

        return bytes.toByteArray();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null test. A
        // network that is still connecting also counts as available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 " + System.getProperty("ping.host", "8.8.8.8"));
            int exitValue = ipProcess.waitFor();
            if (exitValue == 0) {
                return true;
            }

        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
        return false;
    }

    /**
     * Runs each of six RootBeer checks once and sets the matching view to the detected or
     * not_detected string. In parameter order, the views cover management apps, dangerous apps,
     * BusyBox, su, the native check and cloaking apps.
     */
    public static void setRootCheckerDetailResult(Context context, RootBeer rootBeer, TextView rootManagementView, TextView dangerousAppsView, TextView busyBoxView, TextView suView, TextView rootNativeView, TextView cloakingView) {
        rootManagementView.setText(rootBeer.detectRootManagementApps()
                ? context.getResources().getString(R.string.detected)
                : context.getResources().getString(R.string.not_detected));
        dangerousAppsView.setText(rootBeer.detectPotentiallyDangerousApps()
                ? context.getResources().getString(R.string.detected)
                : context.getResources().getString(R.string.not_detected));
        busyBoxView.setText(rootBeer.checkForBusyBoxBinary()
                ? context.getResources().getString(R.string.detected)
                : context.getResources().getString(R.string.not_detected));
        suView.setText(rootBeer.checkForSuBinary()
                ? context.getResources().getString(R.string.detected)
                : context.getResources().getString(R.string.not_detected));
        rootNativeView.setText(rootBeer.checkForRootNative()
                ? context.getResources().getString(R.string.detected)
                : context.getResources().getString(R.string.not_detected));
        cloakingView.setText(rootBeer.detectRootCloakingApps()
                ? context.getResources().getString(R.string.detected)
                : context.getResources().getString(R.string.not_detected));
    }

}
