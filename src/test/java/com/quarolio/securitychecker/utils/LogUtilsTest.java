/*
 * Checks that LogUtils sends neither debug nor error messages to the Android log, read back by tag
 * through Robolectric's ShadowLog.
 */
package com.quarolio.securitychecker.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @Test
    public void debugOffDropsEveryMessage() {
        LogUtils.d("LogUtilsTest", "debug message");
        LogUtils.e("LogUtilsTest", "error message");
        assertTrue(ShadowLog.getLogsForTag("LogUtilsTest").isEmpty());
    }
}
