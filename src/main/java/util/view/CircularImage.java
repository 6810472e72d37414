/*
 * Gives MaskedImage a mask bitmap the size of the view, holding an opaque black oval that fills
 * its bounds, so a square view yields a circle. The new ARGB_8888 bitmap starts fully transparent,
 * so the corners outside the oval stay clear.
 */
package util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 自定义圆形图片
 */
public class CircularImage extends MaskedImage {
    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        // The size comes from getWidth and getHeight, so this needs a laid-out view; a zero width
        // or height makes Bitmap.createBitmap throw.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.BLACK);
        float w = getWidth();
        float h = getHeight();

        RectF rect = new RectF(0, 0, w, h);

        canvas.drawOval(rect, paint);

        return mask;
    }
}
