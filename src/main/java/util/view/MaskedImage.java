/*
 * Clips the ImageView's normal drawing to the alpha of a mask bitmap that the subclass supplies.
 * onDraw builds the mask through createMask whenever it is missing or no longer matches the view
 * size, then combines the image and the mask in an off-screen layer.
 */
package util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带遮罩的图片：子类用 createMask() 画出与控件同大小的遮罩（圆形、圆角等），
 * 图片只在遮罩不透明的地方显示。遮罩按控件尺寸缓存，尺寸变了才重画。
 */
public abstract class MaskedImage extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mMask;

    public MaskedImage(Context context) {
        super(context);
        init();
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // DST_IN keeps what is already drawn only where the mask has alpha, scaled by that alpha,
        // so transparent mask pixels erase the image.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** 与控件同大小的遮罩 */
    public abstract Bitmap createMask();

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With no drawable or a zero size there is nothing to clip, and returning here avoids
        // asking the subclass for an empty mask.
        if (getDrawable() == null || width == 0 || height == 0) {
            return;
        }
        if (mMask == null || mMask.getWidth() != width || mMask.getHeight() != height) {
            mMask = createMask();
        }
        // 先在离屏层画出图片，再用遮罩的透明度裁剪
        int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // Without the separate layer, DST_IN would also erase whatever was drawn behind the view;
        // restoreToCount then merges the clipped layer back.
        canvas.drawBitmap(mMask, 0, 0, mMaskPaint);
        canvas.restoreToCount(layer);
    }
}
