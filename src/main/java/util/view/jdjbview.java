/*
 * Draws a vertical level gauge in three layers. A diagonal multicolor gradient fills the whole
 * view, nine thin white lines divide it into tenths, and a flat fill covers the top part so that
 * only the lower percentage set by setleng shows the gradient. onSizeChanged stores the size and
 * rebuilds the gradient to fit it, and onDraw paints the layers in that order so that the cover
 * hides both gradient and dividers above the level.
 */
package util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import util.DisplayUtil;

/*
 * 渐变等级背景
 */
public class jdjbview extends View {

    private int start;
    private int dip2px;

    private Paint paint;
    private Paint paint2;
    private Paint paint1;

    private float w;
    private float h;

    public jdjbview(Context context) {
        super(context);
        init(context);
    }

    public jdjbview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        dip2px = DisplayUtil.dip2px(context, 10);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffeeeeee);
        paint2 = new Paint();
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(Color.WHITE);
        paint1 = new Paint();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.w = w;
        this.h = h;
        // The gradient runs corner to corner from (0,0) to (w,h), and because the positions array
        // is null the five colors are spaced evenly.
        Shader mShader = new LinearGradient(0, 0, w, h,
                new int[] {0xffdc524b, 0xffff8554, 0xffdbee55, 0xff8eec55, 0xff67cbfb },
                null, Shader.TileMode.REPEAT);
        paint1.setShader(mShader);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, w, h, paint1);
        // Each divider starts 5 px in from both sides, is 2 px tall and sits at a multiple of
        // h/10; for h = 400 they lie at y = 40, 80 and so on up to 360.
        canvas.drawRect(5, h / 10, w - 5, h / 10 + 2, paint2);
        canvas.drawRect(5, h / 10 * 2, w - 5, h / 10 * 2 + 2, paint2);
        canvas.drawRect(5, h / 10 * 3, w - 5, h / 10 * 3 + 2, paint2);
        canvas.drawRect(5, h / 10 * 4, w - 5, h / 10 * 4 + 2, paint2);
        canvas.drawRect(5, h / 10 * 5, w - 5, h / 10 * 5 + 2, paint2);
        canvas.drawRect(5, h / 10 * 6, w - 5, h / 10 * 6 + 2, paint2);
        canvas.drawRect(5, h / 10 * 7, w - 5, h / 10 * 7 + 2, paint2);
        canvas.drawRect(5, h / 10 * 8, w - 5, h / 10 * 8 + 2, paint2);
        canvas.drawRect(5, h / 10 * 9, w - 5, h / 10 * 9 + 2, paint2);
        // Covers from the top down to h*(100-start)/100, so start is the visible percentage; with
        // h = 400 and start = 30 the cover ends at y = 280 and the bottom 120 px stay colored. A
        // start above 100 gives a negative bottom edge, and nothing is covered.
        canvas.drawRect(0, 0, w, h * (100 - start) / 100, paint);
    }

    /**
     * Takes the percentage to show and requests a redraw.
     */
    public void setleng(int tt) {
        start = tt;
        invalidate();
    }
}
