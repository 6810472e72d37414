/*
 * Uses the push SDK's service as is, but refuses binding, so it can only be started.
 */
package util;

import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务
 */

public class PushService extends com.igexin.sdk.PushService  {

    /**
     * 不支持绑定
     */

    @Override
    public IBinder onBind(Intent intent)
    {
        // Any bindService call against this service fails with this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
