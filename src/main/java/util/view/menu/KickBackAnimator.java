/*
 * Supplies back-out easing values to a ValueAnimator: evaluate turns the fraction into a time, and
 * backOut maps that time onto the range from startValue to endValue.
 */
package util.view.menu;

import android.animation.TypeEvaluator;

/**
 * 回弹插值：从起点冲过终点一点再弹回（back-out 缓动），用作 ValueAnimator 的 Float 求值器。
 * setDuration 设缓动的时长（毫秒），动画进度换算成这段时间里的时刻来计算。
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

    private static final float OVERSHOOT = 1.70158f; // 冲过终点的幅度
    private float mDuration = 0f;

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float t = mDuration * fraction; // 当前时刻
        float begin = startValue;
        float change = endValue - startValue;
        return backOut(t, begin, change, mDuration);
    }

    /** t 时刻的值，b 为起点，c 为总变化量，d 为时长 */
    private float backOut(float t, float b, float c, float d) {
        if (d <= 0) {
            return b + c;
        }
        // With d > 0, t/d equals the fraction, so any positive duration gives the same curve; at
        // fraction 0.5 the value is start + 1.088 * change. A duration of 0, the default, makes
        // every fraction return endValue.
        t = t / d - 1;
        return c * (t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1) + b;
    }
}
