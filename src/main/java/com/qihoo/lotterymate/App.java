/*
 * Application subclass that, on creation, stores the application context in a static field. It
 * then configures, in a fixed order, the server download engine, the image loaders, push, sharing,
 * debug checks, statistics and the asset database. It also acts as the engine's session and
 * download-end listener: it copies response headers into the user session and sets the session key
 * as a cookie before each job. It turns server replies with code -1 into a logout and a jump to
 * the login screen. A quiz configuration is held statically behind a setter and a getter.
 */
package com.qihoo.lotterymate;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.qihoo.lottery.net.websocket.WebSocketDebugger;
import com.qihoo.lottery.pushsdk.api.ProviderManager;
import com.qihoo.lottery.pushsdk.api.PushSdkController;
import com.qihoo.lottery.pushsdk.notify.MessageProvider;
import com.qihoo.lottery.sharesdk.api.ShareSdk;
import com.qihoo.lotterymate.activity.LoginMainActivity;
import com.qihoo.lotterymate.api.DebugSwitch;
import com.qihoo.lotterymate.api.RuntimeExceptionHandler;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.chat.api.ChatDebugger;
import com.qihoo.lotterymate.dao.AssetsDatabaseManager;
import com.qihoo.lotterymate.dialog.CustomProgressDialog;
import com.qihoo.lotterymate.model.AppCommenModel;
import com.qihoo.lotterymate.model.AppConfigModel;
import com.qihoo.lotterymate.push.PushSettings;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.job.AppDownloadEndListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.SessionWorkListener;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.server.utils.NetUtils;
import com.qihoo.lotterymate.utils.AppSDCardManager;
import com.qihoo.lotterymate.utils.AppUtils;
import com.qihoo.lotterymate.utils.DensityUtil;
import com.qihoo.lotterymate.utils.ImageUtil;
import com.qihoo.lotterymate.utils.LibIOUtil;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.qhStatAgent.QHStatAgentHelper;
import com.qihoo360.utils.UsercenterApplication;

import org.apache.http.Header;

public class App extends Application implements SessionWorkListener, AppDownloadEndListener {

    /**
     * getContext returns null until onCreate has run init.
     */
    private static Context sContext;

    /**
     * Null until setSplashQuizJson is called, and because the field is static it lives only as
     * long as the process.
     */
    private static AppConfigModel.QuizConf mQuizConf;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    public static Context getContext() {
        return sContext;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void init() {
        // This has to be assigned before the calls below, since initServerSdk, initImageLoader,
        // initPushSDK and initShareSDK all read sContext.
        sContext = getApplicationContext();
        DensityUtil.init(sContext);
        UsercenterApplication.setContext(sContext);
        initServerSdk();
        initImageLoader(sContext);
        initPushSDK();
        initShareSDK();
        initFresco();

        // In debug builds only, the thread policy logs disk and network access on the main thread,
        // where onCreate runs. The VM policy kills the process when a SQLite object is leaked.
        if (DebugSwitch.IS_DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }
        // The handler is installed after the SDK setup, so an exception thrown during the steps
        // above goes to the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(new RuntimeExceptionHandler());

        //长链接日志开关
        if (DebugSwitch.IS_DEBUG) {
            WebSocketDebugger.open();
            ChatDebugger.open();
        } else {
            WebSocketDebugger.close();
            ChatDebugger.close();
        }


        initQHStatParam();
        initAssetsDatabaseManager();
    }


    private void initAssetsDatabaseManager() {
        AssetsDatabaseManager.initManager(this);
    }

    /**
     * 360stat配置
     */
    private void initQHStatParam() {
        QHStatAgentHelper.setLoggingEnabled(false);
        QHStatAgentHelper.setDebugMode(getContext(), DebugSwitch.IS_DEBUG);
        QHStatAgentHelper.setChannel(getContext(), AppUtils.getChannel());
    }

    /**
     * Builds a query fragment that starts with '&', as
     * &dist=..&nt=..&d=..&m2=..&v=..&vn=..&source=mpc_zqbang_and&ov=<Android release>. It is built
     * once, inside initServerSdk, so values such as the active network reflect app start.
     */
    private String getPublicParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("&dist=");
        sb.append(AppUtils.getChannel());
        sb.append("&nt=");
        sb.append(NetUtils.getActiveNet());
        sb.append("&d=");
        sb.append(AppUtils.getDeviceID());
        sb.append("&m2=");
        sb.append(AppUtils.getDeviceM2());
        sb.append("&v=");
        sb.append(AppUtils.getVersionCode());
        sb.append("&vn=");
        sb.append(AppUtils.getVersionName());

        sb.append("&source=");
        sb.append("mpc_zqbang_and");

        sb.append("&ov=");
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    /**
     * 当下载任务的respons Header有更新时，需要将respons Header传回给这个方法。
     */
    @Override
    public void onResponseHeaderUpdate(Header[] headers) {
        // A null or empty header array is not passed on to the session manager.
        if (headers != null && headers.length > 0) {
            UserSessionManager.setCookieHolder(headers);
        }
    }

    /**
     * 这个由于任务队列的Cookie数据更新
     */
    @Override
    public void onDownLoadJobStart() {
        // The key is read again at the start of every job, so a login or logout between jobs shows
        // up in the next cookie update.
        String sessionKey = UserSessionManager.getTString();

        if (!TextUtils.isEmpty(sessionKey)) {
            ServerApplication.getInstance().setHasCookie(true);
        } else {
            ServerApplication.getInstance().setHasCookie(false);
        }

        // updateCookie is called in both branches, and the hasCookie flag set above records
        // whether a session key was present.
        String cookie = "T=" + sessionKey;
        ServerApplication.getInstance().updateCookie(cookie);
    }

    /**
     * 引擎初始化
     */
    private void initServerSdk() {
        // The listener is registered before the engine gets its context and settings. The same App
        // instance also receives the download-end callbacks.
        ServerApplication.getInstance().setSessionWorkListener(this);

        ServerApplication.setContext(getApplicationContext());
        ServerApplication.getInstance().setUrlBuf(getPublicParams());
        ServerApplication.getInstance().setJobProgressDialog(CustomProgressDialog.class);
        ServerApplication.getInstance().setLogPath(LibIOUtil.getLogCachePath(sContext));
        ServerApplication.getInstance().setDebug(false);
        ServerApplication.getInstance().setAppDownloadEndListener(this);
    }

    /**
     * 初始化图片加载库
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(2);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO makes the most recently requested image load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.defaultDisplayImageOptions(ImageUtil.createDefaultDisplayOptions());
        config.memoryCache(new WeakMemoryCache());

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Decoded images kept in memory are limited to the screen's width and height in pixels.
        config.memoryCacheExtraOptions(dm.widthPixels, dm.heightPixels);
        config.memoryCacheSizePercentage(20);
        // Raises the library's largest decodable size by memory tier. Above 120 gives 20480 x
        // 20480, above 90 (for example 100) gives 14336 x 14336, and 90 or less keeps the library
        // default.
        int memory = AppUtils.getMemorySize();
        if (memory > 120) {
            setMaxBitmapSize(new ImageSize(20 * 1024, 20 * 1024));
        } else if (memory > 90) {
            setMaxBitmapSize(new ImageSize(14 * 1024, 14 * 1024));
        }

        ImageLoader.getInstance().init(config.build());
    }

    /**
     * The served image loader keeps its max bitmap size in a private field with no setter.
     */
    private static void setMaxBitmapSize(ImageSize size) {
        try {
            // The field is static, so set receives null as its target. Any reflection failure is
            // logged and the loader keeps its own limit.
            java.lang.reflect.Field field = ImageSizeUtils.class.getDeclaredField("maxBitmapSize");
            field.setAccessible(true);
            field.set(null, size);
        } catch (Exception e) {
            Log.d(App.class, e);
        }
    }

    /**
     * 配置Push, 注册PushProvider
     */
    private void initPushSDK() {
        PushSdkController.getInstance()
                .setContext(sContext)
                .setDebugState(DebugSwitch.IS_DEBUG)
                .setUniqueNumber(AppUtils.getDeviceID())
                .setProductName("cpqb")
                .setDebugProductName("cpqb");

        // A type whose provider lookup returns null is skipped, so only the providers that exist
        // are registered before the message services start.
        for (int key : PushSettings.PUSH_TYPES) {
            MessageProvider provider = PushSettings.getProvider(key);
            if (provider != null) {
                ProviderManager.getInstance().registerProvider(key, provider);
            }
        }

        PushSdkController.startMessageServices(sContext);
    }

    /**
     * 设置shareSDK
     */
    private void initShareSDK() {
        ShareSdk.getInstance().setContext(sContext);
        // Share messages are shown through the app's own toast utility. The context set just above
        // is the one Utils reads resources from.
        ShareSdk.getInstance().setShowToastCallback(new ShareSdk.ShowToastCallback() {
            @Override
            public void showToast(String content) {
                AppToastUtil.showToast(content);
            }
        });
    }

    /**
     * 初始化Fresco
     */
    private void initFresco() {
        //建立一个DiskCacheConfig
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(AppSDCardManager.getInstance(this).getImageCacheFile()) //文件夹路径
                .setBaseDirectoryName("fresco") //文件夹名
                .setMaxCacheSize(50 * 1024 * 1024) //缓存最大值
                .build();
        //建立一个ImagePipelineConfig
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(this)
                .setResizeAndRotateEnabledForNetwork(true)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .build();
        // Uses a 50 MiB disk cache in a 'fresco' folder under the app's image cache directory,
        // with downsampling and network resize or rotate enabled.
        Fresco.initialize(this, imagePipelineConfig);
    }

    public static void setSplashQuizJson(AppConfigModel.QuizConf model) {
        mQuizConf = model;
    }

    public static AppConfigModel.QuizConf getQuizConf() {
        return mQuizConf;
    }

    /**
     * 拦截服务器返回的code为-1类型的操作
     */
    @Override
    public boolean interceptDownLoadJobCallBack(String s, DownloadJob downloadJob) {
        boolean isHandle = false;

        try {
            // A reply that cannot be parsed, or that parses to null, throws into the empty catch.
            // The result then stays false and the callback is reported as not handled.
            AppCommenModel baseFCJSONObject = JSONObject.parseObject(s, AppCommenModel.class);
            if (baseFCJSONObject.getCode() == -1) {
                // If the login screen is already running, the logout, launch and toast are skipped
                // so a second login screen is not opened, but the reply is still marked as
                // handled.
                if (!AppUtils.isActivityRunning(this, LoginMainActivity.class)) {
                    UserSessionManager.getInstance().logout();
                    LoginMainActivity.launch(this);
                    AppToastUtil.showToast(baseFCJSONObject.getMessage());
                }
                isHandle = true;
            }
        } catch (Exception e) {
        }

        return isHandle;
    }
}
