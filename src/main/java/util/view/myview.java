package util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import util.DisplayUtil;

public class myview extends View {
    private Paint paint;
    private Paint paint1;
    private Path path;
    private Path path1;
    private int len = 6;
    private int dip2px;
    private int dip2px22;
    private int w;

    public myview(Context context) {
        super(context);
        dip2px = DisplayUtil.dip2px(context, 15);
        dip2px22 = DisplayUtil.dip2px(context, 22);
        init();
    }

    public myview(Context context, AttributeSet attrs) {
        super(context, attrs);
        dip2px = DisplayUtil.dip2px(context, 15);
        dip2px22 = DisplayUtil.dip2px(context, 22);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint1 = new Paint();
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取宽-测量规则的大小
        MeasureSpec.getSize(widthMeasureSpec);
        // 获取高-测量规则的大小
        MeasureSpec.getSize(heightMeasureSpec);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.w = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // leng is the left edge of the centered gap; with w = 1080, 22 dp = 66 px and len 6, the
        // gap is 396 px wide and leng = 342.
        int leng = (w - dip2px22 * len) / 2;
        path = new Path();
        path.moveTo(w * 13 / 200, dip2px);//设置起点
        path.lineTo(leng, dip2px);
        // Dash and space lengths are both leng/9 in integer division, which gives 38 px for leng
        // 342, with a phase of 1. The array must hold an even number of entries.
        DashPathEffect effects = new DashPathEffect(new float[]{leng / 9, leng / 9, leng / 9, leng / 9}, 1);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);//绘制路径
        path1 = new Path();
        // (w + gap)/2 is the gap's right edge, 738 px in the same example, mirroring leng on the
        // left.
        path1.moveTo((w + dip2px22 * len) / 2, dip2px);//设置起点
        path1.lineTo(w * 187 / 200, dip2px);
        DashPathEffect effects1 = new DashPathEffect(new float[]{leng / 9, leng / 9, leng / 9, leng / 9}, 1);
        paint1.setPathEffect(effects1);
        canvas.drawPath(path1, paint1);//绘制路径
    }

    public void setleng(int len) {
        // Stores one more than the argument, so setleng(5) gives 6 slots, the same as the default.
        this.len = len + 1;
        invalidate();
    }
}
