// Stand-in for the Baidu map SDK: the SDK initialisation. The stand-in map needs no engine or
// key, so initialising does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
