/*
 * A ViewPager that only supplies the XML constructor, so it behaves exactly like the
 * support-library ViewPager.
 */
package util.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面五个标签页用的 ViewPager（support-v4）。
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
