/*
 * Crops the largest centred square: a 400×300 image gives side 300 taken from x 50, y 0.
 */
package util.bitmap;

import android.graphics.Bitmap;

/**
 * 头像裁剪：从图片中间截出最大的正方形。
 */
public class BitmapCut {

    /** recycle 为 true 时裁剪后回收原图 */
    public static Bitmap ImageCrop(Bitmap bitmap, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        Bitmap result = Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
        // createBitmap can return the source itself when the crop covers it whole, so the source
        // is recycled only when a new bitmap came back.
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
