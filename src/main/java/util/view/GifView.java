/*
 * Plays a decoded GIF in an endless loop by redrawing itself every animation frame.
 * setMovieResource decodes the raw resource and requests a layout and a redraw. onMeasure sizes
 * the view to the movie plus padding. onDraw picks the frame from the time since the first draw,
 * scales it to fit and schedules the next frame.
 */
package util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 循环播放 raw 目录里一张 GIF 动图的 View（用 android.graphics.Movie 解码），可点击。
 */
public class GifView extends View {

    private Movie mMovie;
    private long mStart;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie 只能画在软件层上
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setClickable(true);
    }

    /** 播放 raw 资源里的 GIF，如 R.raw.yy_start1 */
    public void setMovieResource(int rawId) {
        mMovie = Movie.decodeStream(getResources().openRawResource(rawId));
        // Zero marks "not started", so the next onDraw restarts the loop from the first frame.
        mStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(
                resolveSize(mMovie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mMovie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStart == 0) {
            mStart = now;
        }
        // A movie that reports no duration gets a 1000 ms loop, so the modulo never divides by
        // zero. Example: a duration of 800 with 2000 ms elapsed selects time 400.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        mMovie.setTime((int) ((now - mStart) % duration));

        // 等比缩放后居中画
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller ratio keeps the whole movie visible; a 200x100 content area with a 100x100
        // movie gives scale 1 and a 50 px left offset.
        float scale = Math.min((float) width / mMovie.width(), (float) height / mMovie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (width - mMovie.width() * scale) / 2,
                getPaddingTop() + (height - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // Requesting the next frame from inside onDraw keeps the animation running for as long as
        // the view is being drawn.
        postInvalidateOnAnimation();
    }
}
