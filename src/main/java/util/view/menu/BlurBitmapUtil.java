/*
 * Blurs a bitmap with a box filter split into two one-dimensional passes. blurBitmap reads all
 * pixels into an array, runs blurLine over each row into temp, then over each column of temp back
 * into pixels, and copies the result into a new ARGB_8888 bitmap. blurLine keeps running channel
 * sums, so each pixel costs the same whatever the radius.
 */
package util.view.menu;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊：纯 Java 的盒式模糊，先横向再纵向各做一遍，返回新的 Bitmap。
 */
public class BlurBitmapUtil {

    /** radius 为模糊半径（像素），原图不变 */
    public static Bitmap blurBitmap(Context context, Bitmap image, int radius) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            blurLine(pixels, temp, y * width, 1, width, radius);
        }
        for (int x = 0; x < width; x++) {
            blurLine(temp, pixels, x, width, height, radius);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** 对一行（或一列）求滑动窗口平均：从 start 开始，相邻像素下标差 step，共 length 个，越界处取边上的像素 */
    private static void blurLine(int[] src, int[] dst, int start, int step, int length, int radius) {
        // The window holds 2*radius+1 pixels; indices past either end are clamped to the edge
        // pixel, so edge pixels are averaged with copies of themselves.
        int size = radius * 2 + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = src[start + Math.min(Math.max(i, 0), length - 1) * step];
            // >>> keeps alpha unsigned, since it occupies the sign bit.
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < length; i++) {
            // Example: radius 1 over 10, 20, 30 starts with 10+10+20 = 40, giving 13; it then adds
            // 30 and drops 10 for 60, giving 20; then it adds the clamped 30 and drops 20 for 70,
            // giving 23. Division truncates.
            dst[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
            int in = src[start + Math.min(i + radius + 1, length - 1) * step];
            int out = src[start + Math.max(i - radius, 0) * step];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }
}
