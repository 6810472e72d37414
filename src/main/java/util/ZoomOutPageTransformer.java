/*
 * Shrinks and fades each ViewPager page in proportion to its distance from the centre, capped at
 * one page away.
 */
package util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 翻页效果：页面离开中间时缩小并变淡，回到中间时恢复原大小、不透明。
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        // position：0 为当前页，-1/1 为左右完全移出的页面
        float offset = Math.min(Math.abs(position), 1);
        // Position 0.5 gives offset 0.5, scale 1 - 0.15 × 0.5 = 0.925 and alpha 0.75; beyond ±1 it
        // stays at 0.85 and 0.5.
        float scale = 1 - (1 - MIN_SCALE) * offset;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setAlpha(1 - (1 - MIN_ALPHA) * offset);
    }
}
