// Stand-in for the Easemob demo helper (chatuidemo): keeps the app context and the list of
// visible activities; logout succeeds at once because nothing here is logged into chat.
package com.hyphenate.chatuidemo;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;

public class DemoHelper {
    private static DemoHelper instance;

    private final Notifier notifier = new Notifier();
    private final List<Activity> activityList = new ArrayList<Activity>();
    private Context appContext;

    private DemoHelper() {
    }

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** There is no chat session to close, so the callback succeeds straight away. */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        if (callback != null) {
            // This runs on the caller's thread before logout returns, whereas the Easemob SDK
            // calls back later from its own thread.
            callback.onSuccess();
        }
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    /** New-message notifier; chat messages never arrive here, so it shows nothing. */
    public static class Notifier {
        Notifier() {
        }

        public void onNewMsg(EMMessage message) {
        }
    }
}
