// Stand-in for the Paytm payment SDK's log helper (com.paytm.pgsdk), which no
// registry serves: it writes to Android's log only once debug logging is enabled.
package com.paytm.pgsdk;

public class Log {

    private static boolean enableDebugLog = false;

    public static void setEnableDebugLog(boolean enable) {
        enableDebugLog = enable;
    }

    public static void e(String tag, String message) {
        if (enableDebugLog) {
            android.util.Log.e(tag, message);
        }
    }
}
