// Stand-in for the iFlytek MSC speech SDK: the SDK entry that takes the app id. There is no
// cloud service to log in to here, so creating it only records the parameters.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** Returns a new utility for the given parameters, e.g. "appid=...". */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
