/*
 * Turns connectivity broadcasts into a single callback that fires only while a network is
 * connected. Until a listener is set with setshijian, every broadcast is dropped.
 */
package base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化广播（android.net.conn.CONNECTIVITY_CHANGE）的接收者：网络连上时回调 listenernet.jia()，
 * 供页面重新加载数据。注册时系统立即补发的那条粘性广播不算变化，不回调。
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    /** 网络连上时的回调 */
    public interface listenernet {
        void jia();
    }

    private listenernet mListener;

    public void setshijian(listenernet listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast() || mListener == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null. Disconnected and still-connecting states never
        // call back, so the listener only hears about a connection coming up.
        if (info != null && info.isConnected()) {
            mListener.jia();
        }
    }
}
