// Stand-in for the GalleryFinal image picker. There is no picker screen or camera here: picking
// several photos takes the newest images of the device's Pictures folder, and "taking" a photo
// saves a generated picture under <external storage>/GalleryFinal/. Results reach the callback on
// the main looper.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {
    private static Context appContext;

    /** Receives the photos of one request. */
    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    /** Keeps the application context, used to add taken photos to the media store. */
    public static void init(Context context) {
        // The GalleryFinal library's init takes a CoreConfig with an image loader. This stub takes
        // a plain Context and keeps only its application context. Both pickers here still work
        // without init; only the media scan of a taken photo is skipped.
        appContext = context.getApplicationContext();
    }

    /**
     * Picks up to maxSize images (jpg, jpeg, png) of the Pictures folder, newest first. Reports
     * failure "没有图片" when there is none.
     */
    public static void openGalleryMuti(final int requestCode, int maxSize, final OnHanlderResultCallback callback) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        List<File> images = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    images.add(file);
                }
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long ta = a.lastModified();
                long tb = b.lastModified();
                return ta < tb ? 1 : (ta > tb ? -1 : 0);
            }
        });
        final List<PhotoInfo> result = new ArrayList<PhotoInfo>();
        for (int i = 0; i < images.size() && i < maxSize; i++) {
            result.add(photo(images.get(i)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result.isEmpty()) {
                    callback.onHanlderFailure(requestCode, "没有图片");
                } else {
                    callback.onHanlderSuccess(requestCode, result);
                }
            }
        });
    }

    /**
     * "Takes" a photo: saves a 640x480 JPEG showing the time as
     * <external storage>/GalleryFinal/IMG<millis>.jpg and reports it. Reports failure "拍照失败"
     * when it cannot be saved.
     */
    public static void openCamera(final int requestCode, final OnHanlderResultCallback callback) {
        long now = System.currentTimeMillis();
        File dir = new File(Environment.getExternalStorageDirectory(), "GalleryFinal");
        final File file = new File(dir, "IMG" + now + ".jpg");
        boolean saved = false;
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0x4A, 0x90, 0xD9));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now));
        canvas.drawText(time, 320, 250, paint);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            saved = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    saved = false;
                }
            }
            bitmap.recycle();
        }
        if (saved && appContext != null) {
            MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
        }
        final boolean ok = saved;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onHanlderSuccess(requestCode, new ArrayList<PhotoInfo>(Arrays.asList(photo(file))));
                } else {
                    callback.onHanlderFailure(requestCode, "拍照失败");
                }
            }
        });
    }

    private static PhotoInfo photo(File file) {
        PhotoInfo info = new PhotoInfo();
        info.setPhotoPath(file.getAbsolutePath());
        return info;
    }
}
