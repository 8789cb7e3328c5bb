// Stand-in for the face SDK's logger: it writes to android.util.Log.
package com.webank.normal.tools;

import android.util.Log;

public class WLogger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
