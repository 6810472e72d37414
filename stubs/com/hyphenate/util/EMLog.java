// Stand-in for the Easemob chat SDK: its logger; writes to android.util.Log.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {
    public static void e(String tag, String msg) {
        // String.valueOf: callers pass exception messages, which may be null.
        Log.e(tag, String.valueOf(msg));
    }
}
