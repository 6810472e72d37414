/*
 * Draws a horizontal progress bar with an animated fill. setleng resets the fill to zero and sets
 * a ratio, and each onDraw then grows the fill by 5 px and schedules another frame until the fill
 * reaches the target width. The bar is 5 dp tall, and its width comes from onSizeChanged.
 */
package util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import util.DisplayUtil;

public class jinduview extends View {
    private Paint paint;
    private Paint paint1;
    private int dip2px;
    private float w;
    private float end;
    private float start;
    private float beishu;
    private float chus;

    public jinduview(Context context) {
        super(context);
        init(context);
    }

    public jinduview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        dip2px = DisplayUtil.dip2px(context, 5);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint1 = new Paint();
        paint1.setStyle(Paint.Style.FILL);
        paint1.setColor(Color.RED);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.w = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The target is the width scaled by beishu/chus; for w = 300, beishu 2 and chus 3, end is
        // 200, which the fill reaches after 40 frames.
        end = beishu * w / chus;
        canvas.drawRect(0, 0, w, dip2px, paint);
        if (start < end) {
            // 逐帧增长进度条直到 end
            start += 5;
            canvas.drawRect(0, 0, start, dip2px, paint1);
            invalidate();
        } else {
            // Once start is at or past end, the fill is drawn at end itself, so a start left
            // larger, for example after end shrinks, does not overdraw.
            canvas.drawRect(0, 0, end, dip2px, paint1);
        }

    }

    public void setleng(float beishu, float chus) {
        // Resetting start to zero replays the growth animation from the left on every call.
        start = 0;
        this.beishu = beishu;
        this.chus = chus;
        invalidate();
    }
}
