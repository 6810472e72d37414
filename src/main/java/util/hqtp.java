/*
 * Decodes images in two passes to bound memory: the first pass reads only the dimensions,
 * sampleSize picks the smallest power-of-two divisor that fits both limits, and the second pass
 * decodes the pixels at that reduced size. Files are read by path; content Uris go through a
 * ContentResolver, reopening the stream because the first pass consumes it.
 */
package util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取图片并按目标尺寸采样缩小（inSampleSize 取 2 的幂），避免大图占满内存。
 */
public class hqtp {

    /** 读本地图片文件，宽高不超过 maxWidth×maxHeight（按 2 的幂缩小）；读不出返回 null */
    public static Bitmap getBitmapFromFile(File file, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(file.getPath(), options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 读 ContentResolver 里的图片（如相册返回的 Uri）。in 只用来读尺寸，
     * 之后用 resolver 重新打开 uri 按采样解码；读不出返回 null。
     */
    public static Bitmap getBitmapFromurl(InputStream in, int width, int height, Uri uri,
                                          ContentResolver resolver) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        // The caller's stream is closed here and must not be used again.
        close(in);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        // A uri that can't be opened throws FileNotFoundException to the caller instead of
        // returning null.
        InputStream again = resolver.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(again, null, options);
        close(again);
        return bitmap;
    }

    /** 最小的 2 的幂，使缩小后的宽高都不超过目标 */
    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // A 3000×2000 image with 800×800 limits tries 1 and 2 and stops at 4 (750×500); if the
        // bounds pass failed, outWidth and outHeight are -1 and 1 is kept.
        while (options.outWidth / sample > width || options.outHeight / sample > height) {
            sample *= 2;
        }
        return sample;
    }

    private static void close(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            // 关闭失败不影响结果
        }
    }
}
