/*
 * Sets up app-wide libraries when the process starts and keeps static handles that other code
 * reads through the getters: the application context, a Handler made on the main thread, that
 * thread and its id, and the xUtils database config. The static fields are assigned in onCreate,
 * so the getters return null before it runs, while options is built when the class loads. The
 * database config only describes the database; opening it and running its listeners happen
 * wherever a DbManager is created from it.
 */
package com.rennovia.smallrichman;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.rennovia.smallrichman.base.baseLoading.LoadingAndRetryManager;
import com.rennovia.smallrichman.db.CarInfo;
import com.rennovia.smallrichman.db.Message;
import com.rennovia.smallrichman.utils.AppConfigManager;
import com.umeng.socialize.PlatformConfig;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MyApplication extends Application {
    private static Context context;
    private static Handler handler;
    private static Thread mianThread;
    private static int mainThreadId;
    private static DbManager.DaoConfig daoConfig;


    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils is set up first, before anything here that relies on its database support.
        x.Ext.init(this);
        x.Ext.setDebug(false);
        JPushInterface.init(getApplicationContext()); //极光推送


        JPushInterface.setDebugMode(false);    // 设置开启日志,发布时请关闭日志

        shared();//初始化友盟
        initLoading();//界面加载框
        context = getApplicationContext();
        // Made inside onCreate, which runs on the main thread, so the handler posts to the main
        // looper.
        handler = new Handler();
        mianThread = Thread.currentThread();
        mainThreadId = android.os.Process.myTid();

        // Version 2, with an upgrade listener that acts only when the old version is 1, so any
        // other old version passes through unchanged; write-ahead logging is switched on every
        // time the database opens.
        daoConfig = new DbManager.DaoConfig()
                .setDbName("xcz_db")
                .setDbVersion(2)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        // The upgrade from version 1 adds the vehicleId column and touches the
                        // Message table.
                        if (oldVersion==1) {
                            try {
                                db.addColumn(CarInfo.class, "vehicleId");
                                db.getTable(Message.class);
                            } catch (DbException e) {
                                // The failure is only printed, so onUpgrade still returns
                                // normally.
                                e.printStackTrace();
                            }
                        }
                    }
                });

        new AppConfigManager().initApp(this);
        initImageLoader();
    }


    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static Thread getMianThread() {
        return mianThread;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }


    public static DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }

    /**
     * UIL 图片显示配置*/
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.banner_unshow) // 设置图片下载期间显示的图片
            .showImageOnFail(R.mipmap.banner_unshow) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .build();
    /**
     * The disk cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes and 100 files, named by an
     * MD5 hash of the image URI. Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3, and
     * LIFO loads the newest request first.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(10 * 1024 * 1024)// 设置缓存区大小
                .threadPriority(Thread.NORM_PRIORITY - 2) // 设置线程优先级
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO) // 设置加载图片的线程排序方式[LIFO:后到先显示,FIFO:先到先显示]
                .diskCacheFileCount(100) // 设置缓存文件数量
                .build();
        // The singleton must be initialized before any display call that uses options.
        ImageLoader.getInstance().init(configuration);
    }


    /**
     * 友盟分享
     */
    private void shared(){
        // Each call registers one share platform's id and key pair with Umeng's PlatformConfig.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY","YOUR_SINA_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

    }

    /**
     * 界面加载、重试、空布局*/
    public void initLoading(){
        // LoadingAndRetryManager reads these static layout ids for its error, loading and empty
        // states, so they are set here at startup.
        LoadingAndRetryManager.BASE_RETRY_LAYOUT_ID = R.layout.layout_error;
        LoadingAndRetryManager.BASE_LOADING_LAYOUT_ID = R.layout.layout_loading;
        LoadingAndRetryManager.BASE_EMPTY_LAYOUT_ID = R.layout.layout_empty;


    }



}
