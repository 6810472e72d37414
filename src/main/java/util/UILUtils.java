/*
 * Displays images through Universal Image Loader with six display styles, each built once into a
 * static DisplayImageOptions field on its first use. Each public method calls its init method and
 * then passes the matching options to ImageLoader. ImageLoader must already be initialised with a
 * configuration before the first call. Styles differ in placeholder drawable, in whether scale
 * type and bitmap config are set, and in corner rounding.
 */
package util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melviza.xuntusg.R;

/**
 * Universal Image Loader 工具类
 * 
 */
public final class UILUtils
{
    /**
     * Square style with img_bg placeholders for loading, empty URI and failure, used by both
     * displayImage overloads.
     */
    private static DisplayImageOptions options;// 通告头像样式
    /**
     * Chat avatar style with the headimage placeholders and no rounding.
     */
    private static DisplayImageOptions options1;// 聊天界面头像样式
    /**
     * Rounded avatar style with corner radius 200 and no scale type or bitmap config.
     */
    private static DisplayImageOptions options2;// 聊天界面头像样式
    /**
     * Radius-20 style shared by displayImagezfx and displayImagety, with no placeholder images.
     */
    private static DisplayImageOptions options20;// 作废样式
    /**
     * headimage placeholders with no rounding, no scale type and no bitmap config.
     */
    private static DisplayImageOptions options3;// 保险样式
    /**
     * Same settings as options1, kept in a separate field.
     */
    private static DisplayImageOptions optionsjk;// 健康信息动态图片样式


    /**
     * No listener is passed, so the caller gets no callback when loading finishes or fails.
     */
    public static void displayImage(String imageUri, ImageView imageView)
    {
        // 初始化参数
        initOptions();
        ImageLoader.getInstance().displayImage(imageUri, imageView, options,
                null);
    }

    /**
     * The listener receives the loading start, completion, failure and cancel events for this
     * request.
     */
    public static void displayImage(String imageUri, ImageView imageView,
            ImageLoadingListener listener)
    {
        // 初始化参数
        initOptions();
        ImageLoader.getInstance().displayImage(imageUri, imageView, options,
                listener);
    }
    
//作废(左上角)
    public static void displayImagezfx(String imageUri, ImageView imageView)
    {
        // 初始化参数 
        initOptions2();
        // Uses the same options20 as displayImagety, so both show images with 20-pixel rounded
        // corners.
        ImageLoader.getInstance().displayImage(imageUri, imageView, options20,
                null);
    }
    
//作废(右上角)
    public static void displayImagety(String imageUri, ImageView imageView)
    {
        // 初始化参数 
        initOptions2();
        // Shares options20 with displayImagezfx; changing initOptions2 changes both.
        ImageLoader.getInstance().displayImage(imageUri, imageView, options20,
                null);
    }
    
//私信界面头像
    public static void displayImagetx(String imageUri, ImageView imageView)
    {
        // 初始化参数 
        initOptionstx();
        // Builds options1 on first use and shows the headimage drawable while loading, for an
        // empty URI and on failure.
        ImageLoader.getInstance().displayImage(imageUri, imageView, options1,
                null);
    }
    
//普通头像(圆角)
    public static void displayImagejiao(String imageUri, ImageView imageView)
    {
        // 初始化参数 
        initOptionsjiao();
        // A radius of 200 turns a square image up to 400 pixels wide into a circle, because the
        // corner radius is limited to half the side.
        ImageLoader.getInstance().displayImage(imageUri, imageView, options2,
                null);
    }
    
//保险头像(方形)
    public static void displayImagebx(String imageUri, ImageView imageView)
    {
        // 初始化参数 
        initOptionsbx();
        // Shows the avatar without rounding, decoded with the library's default scale type and
        // bitmap config.
        ImageLoader.getInstance().displayImage(imageUri, imageView, options3,
                null);
    }
    
  //健康信息图片展示
    public static void displayImagejk(String imageUri, ImageView imageView)
    {
        // 初始化参数 
        initOptionsjk();
        // Same look as displayImagetx but through its own cached optionsjk.
        ImageLoader.getInstance().displayImage(imageUri, imageView, optionsjk,
                null);
    }

    
    /**
     * 初始化展现图片的方式
     */
    private static void initOptions()
    {
        // Built only on the first call; later calls reuse the same options object.
        if (options == null)
        {
            // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 image
            // needs about 2 MB instead of 4 MB, but alpha is lost. IN_SAMPLE_INT decodes at the
            // original size divided by a whole number, to fit the target view.
            options =
                    new DisplayImageOptions.Builder()
                            // 加载中显示的图片
                            .showImageOnLoading(R.drawable.img_bg)
                            // 地址为空时显示的图片
                            .showImageForEmptyUri(R.drawable.img_bg)
                            // 图片加载失败
                            .showImageOnFail(R.drawable.img_bg)
                            // 内存缓存
                            .cacheInMemory(true)
                            // 图片缩放的类型
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            // 图片格式
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            // 磁盘缓存
                            .cacheOnDisk(true)
                            // 解析时需要使用的exif参数
                            .considerExifParams(true).build();
        }
    }
    private static void initOptions2()
    {
        if (options20 == null)
        {
        	// No showImageOnLoading, showImageForEmptyUri or showImageOnFail is set, so these
        	// images have no placeholders.
        	options20 =
                    new DisplayImageOptions.Builder()
                            // 内存缓存
                            .cacheInMemory(true)
                            // 图片缩放的类型
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            // 图片格式
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            // 磁盘缓存
                            .cacheOnDisk(true)
                            // 解析时需要使用的exif参数
                            .considerExifParams(true)
                            .displayer(new RoundedBitmapDisplayer(20))// 设置圆弧边
                            .build();
        }
    }
    private static void initOptionstx()
    {
        if (options1 == null)
        {
            options1 =
                    new DisplayImageOptions.Builder()
                            // 加载中显示的图片
                            .showImageOnLoading(R.drawable.headimage)
                            // 地址为空时显示的图片
                            .showImageForEmptyUri(R.drawable.headimage)
                            // 图片加载失败
                            .showImageOnFail(R.drawable.headimage)
                            // 内存缓存
                            .cacheInMemory(true)
                            // 图片缩放的类型
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            // 图片格式
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            // 磁盘缓存
                            .cacheOnDisk(true)
                            // 解析时需要使用的exif参数
                            .considerExifParams(true).build();
        }
    }
    
    
    private static void initOptionsjiao()
    {
        if (options2 == null)
        {
            // Leaves out imageScaleType and bitmapConfig, unlike options1, so decoding uses the
            // library defaults.
            options2 =
                    new DisplayImageOptions.Builder()
                            // 加载中显示的图片
                            .showImageOnLoading(R.drawable.headimage)
                            // 地址为空时显示的图片
                            .showImageForEmptyUri(R.drawable.headimage)
                            // 图片加载失败
                            .showImageOnFail(R.drawable.headimage)
                            // 内存缓存
                            .cacheInMemory(true)
                            // 磁盘缓存
                            .cacheOnDisk(true)
                            // 解析时需要使用的exif参数
                            .considerExifParams(true)
                            .displayer(new RoundedBitmapDisplayer(200))// 设置圆形边
                            .build();
        }
    }
    
    private static void initOptionsbx()
    {
        if (options3 == null)
        {
            // Rounds nothing and sets no scale type or bitmap config; only the placeholders and
            // caching are configured.
            options3 =
                    new DisplayImageOptions.Builder()
                            // 加载中显示的图片
                            .showImageOnLoading(R.drawable.headimage)
                            // 地址为空时显示的图片
                            .showImageForEmptyUri(R.drawable.headimage)
                            // 图片加载失败
                            .showImageOnFail(R.drawable.headimage)
                            // 内存缓存
                            .cacheInMemory(true)
                            // 磁盘缓存
                            .cacheOnDisk(true)
                            // 解析时需要使用的exif参数
                            .considerExifParams(true).build();
        }
    }
    
    private static void initOptionsjk()
    {
        if (optionsjk == null)
        {
        	// Identical settings to options1, but held in its own field, so one style can be
        	// changed without the other.
        	optionsjk =
                    new DisplayImageOptions.Builder()
                            // 加载中显示的图片
                            .showImageOnLoading(R.drawable.headimage)
                            // 地址为空时显示的图片
                            .showImageForEmptyUri(R.drawable.headimage)
                            // 图片加载失败
                            .showImageOnFail(R.drawable.headimage)
                            // 内存缓存
                            .cacheInMemory(true)
                            // 图片缩放的类型
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            // 图片格式
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            // 磁盘缓存
                            .cacheOnDisk(true)
                            // 解析时需要使用的exif参数
                            .considerExifParams(true).build();
        }
    }
    

    /**
     * 私有默认构造方法
     */
    private UILUtils()
    {
    }
}
