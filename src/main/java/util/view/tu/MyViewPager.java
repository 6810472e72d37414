/*
 * A ViewPager whose intercept check falls back to not intercepting when the framework throws
 * IllegalArgumentException.
 */
package util.view.tu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图用的 ViewPager（support-v4）。页面里是可双指缩放的图片，多指操作时
 * ViewPager 可能抛 IllegalArgumentException（pointerIndex out of range），这里吞掉该次事件。
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Returning false lets the child, such as a zoomable image, keep that event, instead
            // of the exception propagating out of touch dispatch.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
