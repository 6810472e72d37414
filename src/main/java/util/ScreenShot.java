/*
 * Captures an activity's window, minus the status bar, into a bitmap and writes it to a file as
 * PNG. shoot makes the parent folders, opens the stream and always flushes and closes it;
 * takeScreenShot builds the bitmap from the decor view's drawing cache.
 */
package util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截取当前手机手机屏幕截屏
 * 
 */
public class ScreenShot
{
    /**
     * @param activity
     *            Activity
     * @param file
     *            File
     */
    public static void shoot(Activity activity, File file)
    {
        // A null file silently does nothing.
        if (file == null)
        {
            return;
        }
        // The file needs a parent path; getParentFile returns null for a bare name, which would
        // throw here.
        if (!file.getParentFile().exists())
        {
            file.getParentFile().mkdirs();
        }
        FileOutputStream stream = null;
        try
        {
            stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the result.
            ScreenShot.takeScreenShot(activity).compress(Bitmap.CompressFormat.PNG,100,stream);
        }
        catch (FileNotFoundException e)
        {
            // Only a failure to open the file is caught; other exceptions go to the caller after
            // the finally block runs.
            e.printStackTrace();
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.flush();
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获取指定Activity的截屏（不含状态栏）
    private static Bitmap takeScreenShot(Activity activity)
    {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // 获取状态栏高度
        Rect frame = new Rect();
        // The top of the visible display frame is the height taken up by the status bar.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // 获取屏幕长和高
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        // Crops below the status bar: with a 1080x1920 display and frame.top 72, the result is
        // 1080x1848 starting at row 72. A region larger than the cache bitmap throws
        // IllegalArgumentException.
        Bitmap b =
                Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height
                        - statusBarHeight);
        // The crop is taken before the cache is destroyed, since the cache bitmap is its source.
        view.destroyDrawingCache();
        return b;
    }
}
