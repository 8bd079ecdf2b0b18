/*
 * Sets up the process when the app starts: the shared static context, crash reporting, image
 * loading, the Facebook SDK, local push and the ad configuration. App-wide state lives in public
 * static fields that other classes read and write directly. Each step that can fail is wrapped in
 * its own try, so one library failing does not stop the rest of onCreate, and adsInitialized
 * records whether the last ad setup step succeeded.
 */
package com.brinedor.speed;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.brinedor.adcommon.AdManager;
import com.brinedor.adcommon.Utils;
import com.brinedor.adcommon.getuuid.Installation;
import com.brinedor.adcommon.getuuid.UniversalID;
import com.brinedor.speed.service.LocalPushService;
import com.brinedor.speed.util.SpUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

import org.xutils.x;

/**
 * @ClassName SpeedApplication
 * @Description 应用程序入口
 */
public class SpeedApplication extends MultiDexApplication {


    /**
     * Assigned first in onCreate so getAppContext returns this Application to any later code; it
     * stays null before onCreate runs.
     */
    public static Context appContext;
    public static boolean stateFlag = false;
    public static boolean statusFlag = false;
    public static boolean markFlag = false;
    public static int counter = 0;
    public static boolean switchFlag = false;
    public static boolean defaultOnFlag = true;
    public static boolean toggleFlag = false;
    public static boolean adsInitialized = false;
    public static boolean optionFlag = false;
    /**
     * Set by ResultBackAd when it requests the back interstitial; ResultActivity.onBackPressed
     * tries to show it while set and clears it once shown.
     */
    public static boolean resultBackAdRequested = false;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        x.Ext.init(this);
        x.Ext.setDebug(false);
        Fabric.with(this, new Crashlytics());

        //初始化图片加载类
        Fresco.initialize(getApplicationContext());
        //初始化Facebook的sdk
        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
            // Any Throwable from this block, including from FacebookSdk, clears adsInitialized
            // instead of crashing startup.
            com.duapps.ad.base.a_2.a(appContext, "{\"native\": [{\"pid\": \"12393\",\"fbids\": [\"xxxxxxxx_xxxxxxxx\"]},{\"pid\": \"12394\",\"fbids\": [\"xxxxxxxx_xxxxxxxx\"]},{\"pid\": \"12395\",\"fbids\": [\"xxxxxxxx_xxxxxxxx\"]},{\"pid\": \"12396\",\"fbids\": [\"xxxxxxxx_xxxxxxxx\"]},{\"pid\": \"12397\",\"fbids\": [\"xxxxxxxx_xxxxxxxx\"]}]}");
            adsInitialized = true;
        } catch (Throwable e) {
            adsInitialized = false;
        }
        try {
            // Guards against a second init on an already set up ImageLoader; caches are capped at
            // 5 MB in memory and 10 MB or 600 files on disk, and LIFO serves the newest request
            // first.
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                        .threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY)
                        .denyCacheImageMultipleSizesInMemory()
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                        .memoryCacheSize(5 * 1024 * 1024)
                        .diskCacheSize(10 * 1024 * 1024)
                        .diskCacheFileCount(600)
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .build();
                ImageLoader.getInstance().init(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //启动本地推送
        LocalPushService.start(this);
        // Runs last, so its outcome overwrites the adsInitialized value set by the Facebook block.
        initAds();
    }

    /**
     * Reads adconfig.json from assets, hands it to AdManager, then stores two ids in preferences;
     * if any step throws, adsInitialized is false and the steps after it, such as saving the ids,
     * are skipped.
     */
    public void initAds() {
        try {
            //初始化获取多广告的json
            AdManager.instance(this).initConfig(Utils.getStringFromAsset(this, "adconfig.json"));
            //在得到广告json内容之后，这里取的是本地assets文件夹内容所以直接调用就好了
            AdManager.instance(this).fetchAdConfigInfo();
            adsInitialized = true;
            SpUtils.putUuidString(this, "installationId", Installation.id(this));
            SpUtils.putUuidString(this, "universalId", UniversalID.getUniversalID(this));
        } catch (Exception e) {
            adsInitialized = false;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

}
