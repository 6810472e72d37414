/*
 * Draws the mask bitmap that MaskedImage asks for: a view-sized ARGB bitmap holding a filled
 * rounded rectangle with 20 px corners.
 */
package util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RectjiaoImage extends MaskedImage {
private Context context;
    public RectjiaoImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RectjiaoImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectjiaoImage(Context context) {
        super(context);
        this.context=context;
    }
    @Override
    public Bitmap createMask() {
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x45678890);
        int width = getWidth();
        int height = getHeight();
        // The rectangle runs 100 px past the bottom edge, so its lower corners fall outside the
        // bitmap and only the top two corners come out rounded.
        RectF rectF = new RectF(0, 0, width, height+100);
        int r=20;
        canvas.drawRoundRect(rectF, r, r, paint);
        return mask;
    }

}
