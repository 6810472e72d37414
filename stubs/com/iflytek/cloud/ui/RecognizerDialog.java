// Stand-in for the iFlytek MSC speech SDK: the dictation dialog. The app only constructs it and
// never shows it, so it reports a successful initialisation and does nothing else.
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;

public class RecognizerDialog {

    /** Calls listener.onInit(0) at once, when a listener is given. */
    public RecognizerDialog(Context context, InitListener listener) {
        if (listener != null) {
            listener.onInit(0);
        }
    }
}
