/*
 * Sets up, once per process, the HTTP helper, the image loader with default settings, the chat
 * helper, the picture picker and the map SDK, all before any Activity runs. It then restores the
 * company server address saved under "companydata"/"loginurl" into cliang.gs_url.
 */
package com.melviza.xuntusg;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.hyphenate.chatuidemo.DemoHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.finalteam.galleryfinal.GalleryFinal;
import constant.cliang;
import util.HTTPUtils;
import util.SharedPreferencesUtils;

/**
 * 应用入口：在任何页面之前准备网络队列、图片加载器、聊天、相册与地图，并恢复登录配置的企业目录地址
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        HTTPUtils.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        DemoHelper.getInstance().init(this);
        GalleryFinal.init(this);
        SDKInitializer.initialize(this);
        String loginurl = (String) SharedPreferencesUtils.getBySp(this, "companydata", "loginurl").get("loginurl");
        // A saved value gets a trailing "/", e.g. "x" becomes "x/"; an empty value leaves
        // cliang.gs_url unchanged.
        if (!loginurl.equals("")) {
            cliang.gs_url = loginurl + "/";
        }
    }
}
