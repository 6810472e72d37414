/*
 * Returns a device identifier string: the telephony device id, the ANDROID_ID setting when that is
 * missing, or an empty string when both are null.
 */
package util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class UuidUtil 
{
    public static String getuuid(Context context)
    {
    	String tmDevice, androidId, uuid = "";
        // 取得设备ID
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // On Android, reading the device id needs the READ_PHONE_STATE permission.
        tmDevice = tm.getDeviceId();
        // 没有取得设备ID，那么，取得设备AndroidId
        if (tmDevice == null || tmDevice.equals(""))
        {
            // Runs only when the device id is null or empty. The value is read through
            // Settings.System using the Settings.Secure.ANDROID_ID key name.
            androidId = Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            tmDevice = androidId;
        }
        
        // An empty androidId is not null, so it is returned as the empty string.
        if(tmDevice==null)
        {
        	uuid = "";
        }
        else
        {
            uuid = tmDevice;
        }
        return uuid;
    }
}
