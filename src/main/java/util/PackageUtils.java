/*
 * Reads this app's versionName from the package manager, returning an empty string if the package
 * lookup fails.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包信息工具
 */
public class PackageUtils {

    /** 当前版本名 */
    public static String getCurrVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
