/*
 * Converts dp to pixels by screen density, rounding: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
 */
package util;

import android.content.Context;

/**
 * 尺寸换算工具
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
