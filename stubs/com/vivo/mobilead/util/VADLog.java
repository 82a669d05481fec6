// Stand-in for vivo's ad SDK: its log helper.
package com.vivo.mobilead.util;

import android.util.Log;

public class VADLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
