/*
 * Hosts the Unity player. onCreate builds a FrameLayout root with the Unity view at index 0 and a
 * splash image above it, picks the platform and reporter from the packageType string resource, and
 * sends pre-login statistics over HTTP on background threads. Talks to Unity with JSON strings of
 * the form {returnFunStr, data} sent through UnityPlayer.UnitySendMessage to the JavaBridge
 * receiver. Input events, lifecycle changes and memory callbacks are passed on to the player, and
 * activity and permission results go to the SDK managers and handlers. The static _instance lets
 * other classes reach the live activity.
 */
package com.rallalia.ludocafe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.splashscreen.SplashScreen;

import com.rallalia.ludocafe.Calendar.CalendarManager;
import com.rallalia.ludocafe.enums.LogType;
import com.rallalia.ludocafe.enums.MsgType;
import com.rallalia.ludocafe.enums.PackageType;
import com.rallalia.ludocafe.enums.PermissionRequestCodeType;
import com.rallalia.ludocafe.enums.ReturnMsgType;
import com.rallalia.ludocafe.facebook.FacebookManager;
import com.rallalia.ludocafe.google.GoogleManager;
import com.rallalia.ludocafe.integrity.PlayIntegrityManager;
import com.rallalia.ludocafe.login.ILogin;
import com.rallalia.ludocafe.msg.CSharpGetInstallPermissionHandler;
import com.rallalia.ludocafe.msg.GetPhoneContactsHandler;
import com.rallalia.ludocafe.msg.OpenSettingHandler;
import com.rallalia.ludocafe.msg.ReqPermissionHandler;
import com.rallalia.ludocafe.platforms.IPlatform;
import com.rallalia.ludocafe.receiver.NetWorkStateReceiver;
import com.rallalia.ludocafe.report.DefaultStartup;
import com.rallalia.ludocafe.report.EmptyGenerator;
import com.rallalia.ludocafe.report.ILinkGenerator;
import com.rallalia.ludocafe.report.IReport;
import com.rallalia.ludocafe.report.IStartup;
import com.rallalia.ludocafe.services.MyFirebaseMessagingService;
import com.rallalia.ludocafe.share.IShareManager;
import com.rallalia.ludocafe.share.ShareManager;
import com.rallalia.ludocafe.thread.ThreadPoolHelper;
import com.rallalia.ludocafe.thread.runnable.AdPauseRunnable;
import com.rallalia.ludocafe.utils.ApkUpdateUtil;
import com.rallalia.ludocafe.utils.HttpUtil;
import com.rallalia.ludocafe.utils.NotificationUtil;
import com.rallalia.ludocafe.utils.PhotoChooser;
import com.rallalia.ludocafe.utils.Tools;
import com.rallalia.ludocafe.webview.UdeskWebChromeClient;
import com.rallalia.ludocafe.webview.WebViewManager;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ComponentActivity implements IUnityPlayerLifecycleEvents {

    /**
     * Returns null before the first onCreate and after the live instance's onDestroy, so callers
     * outside that window must handle null.
     */
    public static MainActivity getInstance() {
        return _instance;
    }

    public boolean isInit() {
        return bInit;
    }

    /**
     * Deep-link data that arrives before the game is ready waits in
     * DeepLinkActivity.deepLinkQuery. When init turns true and the query is longer than two
     * characters, the query is sent to Unity once and then cleared, so a later setInit(true) does
     * not send it again.
     */
    public void setInit(boolean init) {
        if (init) {
            if (DeepLinkActivity.deepLinkQuery.length() > 2) {
                // 等待游戏初始化后再派发这个事件
                onGetDeepLinkData(DeepLinkActivity.deepLinkQuery);
                DeepLinkActivity.deepLinkQuery = "";
            }
        }
        // bInit is assigned after the dispatch, so isInit still returns false while the deep link
        // is being sent.
        bInit = init;
    }

    /**
     * Joins the HttpUtil root with the platform's index path, so platform must already have been
     * set by initPlatformAndReport.
     */
    public String GAMEURL() {
        return HttpUtil.getHttpUrlRoot() + this.getPlatform().getPlatformIndexPath();
    }

    public UnityPlayer GetUnity() {
        return mUnityPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only one live instance initialises; a second onCreate returns before super.onCreate, so
        // every later step assumes _instance is this activity. onDestroy clears it, so a recreated
        // activity initialises again.
        if (_instance != null) {
            return;
        }
        _instance = this;
        // requestWindowFeature must be called before any content is set, which is why it comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 启动页
        SplashScreen.installSplashScreen(this);

        // installSplashScreen has to run before super.onCreate, so the super call sits here rather
        // than first.
        super.onCreate(savedInstanceState);

        // 初始化 FrameLayout 和 Unity 引擎
        mRootLayout = new FrameLayout(this);
        // Both the Unity view and the splash image are added to this same root later, and their
        // order decides which one draws on top.
        setContentView(mRootLayout);

        // 全屏 (尽快设置)
        setFullScreen();
        // 平台和上报初始化
        initPlatformGaId();
        // 初始化闪屏
        splashInit();

        // 预登录上报（异步，不阻塞 UI）
        asyncSendReport(40000);

        // 初始化线程池
        ThreadPoolHelper.initThreadPool();

        // 创建 Unity 引擎
        createUnityEngine();

        // 创建分享管理器
        shareManager = new ShareManager();

        // Pause state is 0 after creation, 1 after onPause, and 2 after a resume that follows a
        // pause.
        setIsOnPause(0);

        // 清除 Firebase 消息通知
        clearFireBaseNotify();

        // 创建照片选择器
        createPhotoPicker();

        // SDK 初始化（Facebook、Google、Play Integrity）
        // 放入主线程消息队列，不阻塞启动
        deferSdkInit();
    }

    /**
     * 延迟初始化第三方 SDK，通过主线程消息队列延后执行
     */
    private void deferSdkInit() {
        // 投递到主线程消息队列，不阻塞当前的 onCreate
        mRootLayout.post(() -> {
            // 创建 Facebook 管理器
            createFaceBookMgr();
            // 创建 Google 管理器
            createGoogleMgr();
            // 初始化 Play Integrity
            initPlayIntegrity();
        });
    }

    /**
     * 初始化 Play Integrity
     */
    private void initPlayIntegrity() {
        // Exceptions are caught and logged so that they do not escape the runnable posted to the
        // main thread.
        try {
            PlayIntegrityManager.getInstance().init(this);
            Log.d(TAG, "Play Integrity initialized");
        } catch (Exception e) {
            Log.e(TAG, "Play Integrity init error: " + e.getMessage());
        }
    }

    // 启动照片选择器的 ActivityResultLauncher
    private void createPhotoPicker() {
        // The launcher is registered during onCreate because ActivityResultLauncher registration
        // must happen before the activity is started. PhotoChooser keeps it and launches it later.
        ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
                registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                    // A null uri means the picker closed without a choice, and Unity is told that
                    // it failed, with an empty path.
                    if (uri != null) {
                        // 获取选择的图片 URI
                        Log.d("PhotoPicker", "Selected URI: " + uri);
                        PhotoChooser.getInstance().handleSelectedImage(uri);
                    } else {
                        // 用户取消了选择
                        Log.d("PhotoPicker", "No media selected");
                        PhotoChooser.getInstance().callUnityPublic(false, "", "取消选择");
                    }
                });

        // 设置 PhotoChooser 实例中的 ActivityResultLauncher
        PhotoChooser.getInstance().setPickMedia(pickMedia);
    }

    /**
     * Reads the MediaStore DATA column of the first row through the application context's content
     * resolver. Returns null when the query gives no cursor or no rows, and an empty string when
     * the query throws.
     */
    public String getPathFromURI(Context context, Uri uri) {
        Cursor cursor = null;
        String path = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = this.getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(projection[0]);
                path = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        } finally {
            // Closed in finally so that the cursor is released on both the success path and the
            // exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    private void createUnityEngine() {
        // The command-line hook's result is written back to the intent's unity extra before the
        // player is created.
        String unityNames = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", unityNames);

        // The activity is both the context and the IUnityPlayerLifecycleEvents listener, so the
        // player calls back onUnityPlayerUnloaded and onUnityPlayerQuitted on this class.
        mUnityPlayer = new UnityPlayer(this, this);
        FrameLayout.LayoutParams unityParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // 将 Unity 视图添加到底层，splash 覆盖在上面
        mRootLayout.addView(mUnityPlayer, 0, unityParams);
        mUnityPlayer.requestFocus();
    }

    private void createFaceBookMgr() {
        // fb is assigned before init, so getFb and onActivityResult see a non-null manager even if
        // init throws.
        fb = new FacebookManager();
        try {
            fb.init();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "FBInit error");
        }
    }

    private void createGoogleMgr() {
        // google is assigned before sign-in setup, in the same way as fb.
        google = new GoogleManager();
        google.InitGoogleSignIn();
    }

    /**
     * A construction error is swallowed and leaves udeskWebChromeClient null, so
     * getUdeskWebChromeClient tries to create it again on its next call.
     */
    public void createUdesk() {
        try {
            udeskWebChromeClient = new UdeskWebChromeClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPlatformGaId() {
        // Platform and reporter must exist before asyncSendReport(40000) runs in onCreate, because
        // sendReport reads platform.
        initPlatformAndReport();
        Tools.getGaID(this);
        NotificationUtil.initMessage();
    }

    private void initSplash() {
        this.splashInit();
    }

    private void clearFireBaseNotify() {
        try {
            MyFirebaseMessagingService.cleanMsgNotify();
        } catch (Exception e) {
            Log.e(TAG, "cleanMsgNotify error");
        }
    }

    /**
     * Finds every PackageType whose package name equals the packageType string resource, creates
     * its report and platform classes by reflection, which needs public no-argument constructors,
     * and initialises both. If several values match, the last one wins. If none match, both fields
     * stay null and only an error is logged.
     */
    private void initPlatformAndReport() {
        try {
            String packageName = this.getString(R.string.packageType);
            for (PackageType packageType : PackageType.values()) {
                if (packageName.equals(packageType.getPackageName())) {
                    reporter = (IReport) packageType.getReportClass().newInstance();
                    platform = (IPlatform) packageType.getPlatformClass().newInstance();
                    // 初始化平台信息
                    reporter.init(this, packageType);
                    platform.initPlatform(this);
                }
            }
            if (reporter == null || platform == null) {
                Log.e(TAG, "init error empty!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init error");
        }

    }

    private void asyncSendReport(int code) {
        // Each report gets its own thread so the HTTP call stays off the UI thread. Any exception,
        // including one raised while building the query, is only logged.
        new Thread(new Runnable() {
            public void run() {
                try {
                    sendReport(code);
                } catch (Exception e) {
                    Log.e(TAG, "asyncSendReport Exception : " + e.getMessage());
                }
            }
        }).start();
    }

    private void sendReport(int code) {
        // Builds the encoded pairs platformId, agentId and preStageId, with the code as
        // preStageId. For example, asyncSendReport(40001) gives preStageId carrying 40001.
        String encodeParams = "platformId=" + HttpUtil.getEncodeValue(String.valueOf(platform.getPlatformId())) + "&"
                + "agentId=" + HttpUtil.getEncodeValue(String.valueOf(platform.getAgentId())) + "&"
                + "preStageId=" + HttpUtil.getEncodeValue(String.valueOf(code));

        // gaId is added only when Tools.gaId is not the literal unknown; both branches send a GET
        // to the same statistics path.
        if (!Tools.gaId.equals("unknown")) {
            encodeParams = encodeParams + "&" + "gaId=" + HttpUtil.getEncodeValue(Tools.gaId);
            HttpUtil.httpGet("statistics/statisticsPreLogin.do" + "?" + encodeParams);
        } else {
            HttpUtil.httpGet("statistics/statisticsPreLogin.do" + "?" + encodeParams);
        }
    }

    // 渠道处理Deep Link
    public void onGetDeepLinkData(String query) {
        // Wraps the query as {returnFunStr: normal function, data: {msgType: deep-link type,
        // query}}. The send is inside the try, so a JSON error means nothing is sent.
        Log.e(TAG, "query:" + query);

        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            String funName = ReturnMsgType.RETURN_FUNCTION_NORMAL.getMsgType();
            String msgType = ReturnMsgType.HANDLE_DEEPLINK_PARAMS.getMsgType();

            jsonObject.put("returnFunStr", funName);

            jsonData.put("msgType", msgType);
            jsonData.put("query", query);

            jsonObject.put("data", jsonData);
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public IStartup getStartup() {
        // The reporter may also implement IStartup; if it does not, the DefaultStartup singleton
        // is returned.
        if (reporter instanceof IStartup) {
            return (IStartup) reporter;
        }
        return DefaultStartup.getInstance();
    }

    public ILinkGenerator getLinkGenerator() {
        // Follows the same pattern as getStartup, with EmptyGenerator as the fallback.
        if (reporter instanceof ILinkGenerator) {
            return (ILinkGenerator) reporter;
        }
        return EmptyGenerator.getInstance();
    }

    private void setFullScreen() {
        // 刘海屏设备上全屏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams display = this.getWindow().getAttributes();
            ApiHelper.setLayoutInDisplayCutoutMode(display,
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            // 全屏显示
            this.getWindow().setAttributes(display);
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // 适配小米刘海机
        if (isNotch()) {
            setDisplayInNotch(this);
        }
    }

    /**
     * Calls the hidden static SystemProperties.getInt by reflection and returns true only when
     * ro.miui.notch equals 1. Any failure, such as a missing class or method, gives false.
     */
    private static boolean isNotch() {
        boolean ret = false;
        try {
            @SuppressLint("PrivateApi") Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("getInt", String.class, int.class);
            ret = ((int) get.invoke(systemProperties, "ro.miui.notch", 0)) == 1;
        } catch (Throwable ignored) {
        }
        return ret;
    }

    //适配小米刘海
    public void setDisplayInNotch(Activity activity) {
        try {
            // addExtraFlags is looked up on Window by reflection; where it does not exist the
            // exception is ignored and the window stays unchanged.
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            method.invoke(activity.getWindow(), 0x00000100 | 0x00000200 | 0x00000400);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 将新的 intent 传进 Unity，使其可以访问带的参数
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch intent.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    public void restart() {
        // Starts the launcher activity in a new, cleared task and then ends this process, so the
        // app comes back up fresh from its launch entry.
        Intent mStartActivity = getApplication().getPackageManager().getLaunchIntentForPackage(getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mStartActivity);
        overridePendingTransition(0, 0);// 去除转场动画

        ActivityManager mgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        mgr.killBackgroundProcesses(getPackageName());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        finish();
    }

    /**
     * Returns true for back without forwarding it; every other key goes to the Unity player.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return this.mUnityPlayer.injectEvent(event);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        // 注册网络状态监听
        if (this.netWorkStateReceiver == null) {
            this.netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 an exported flag is required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApiHelper.registerReceiver(this,
                    this.netWorkStateReceiver, filter,
                    Context.RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(this.netWorkStateReceiver, filter);
        }

        super.onResume();

        WebViewManager.getInstance().onResume();

        // On the first resume lastPauseStamp is still 0, so the value sent is the whole current
        // epoch time in milliseconds rather than a gap.
        sendUnityPauseTime();

        int iIsOnPause = getIsOnPause();
        // Only a state that a pause has set (1) becomes 2; the first resume after creation leaves
        // 0.
        if (iIsOnPause != 0) {
            setIsOnPause(2);
        }

        NotificationUtil.checkNotificationClick();

        this.mUnityPlayer.resume();

        // 确保唤醒后Unity恢复输入焦点
        restoreUnityFocus();

        // 强制刷新Unity视图，确保UI立即可见
        this.mUnityPlayer.postInvalidate();
    }

    private void sendUnityPauseTime() {
        // nowStamp is taken before posting, so the gap does not include the wait for the UI
        // thread. For example, a pause at 1,000,000 and a resume at 1,004,500 send time 4500.
        final long nowStamp = System.currentTimeMillis();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                JSONObject jsonData = new JSONObject();
                try {
                    String funName = ReturnMsgType.RETURN_FUNCTION_RESUME.getMsgType();

                    jsonObject.put("returnFunStr", funName);
                    jsonData.put("time", nowStamp - lastPauseStamp);
                    jsonObject.put("data", jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so if building the JSON fails, the partly filled
                // object is still sent.
                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonObject.toString());
            }
        });
        Log.e(TAG, "onResume  =============== " + (nowStamp - lastPauseStamp));
    }

    protected void onPause() {
        // Unregisters to match the registration in onResume, then pauses Unity and records state 1
        // and the pause time that the next resume subtracts.
        if (this.netWorkStateReceiver != null) {
            this.unregisterReceiver(this.netWorkStateReceiver);
        }
        super.onPause();
        this.mUnityPlayer.pause();
        setIsOnPause(1);

        lastPauseStamp = System.currentTimeMillis();
        Log.e(TAG, "onPause  =============== " + lastPauseStamp);
        // 通知广告 SDK 暂停
        ThreadPoolHelper.executeCommonRunnable(new AdPauseRunnable(this));
    }

    protected void onStop() {
        super.onStop();
    }

    public void onRestart() {
        super.onRestart();
    }

    protected void onDestroy() {
        // _instance is cleared only when it points at this activity, so an instance that returned
        // early from onCreate does not clear the live one.
        if (_instance == this) {
            _instance = null;
        }
        this.mUnityPlayer.destroy();
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every consumer sees every result and checks requestCode itself. fb and google stay null
        // until the deferred SDK setup has run.
        if (fb != null) {
            fb.onActivityResult(requestCode, resultCode, data);
        }
        if (google != null) {
            google.onActivityResult(requestCode, resultCode, data);
        }

        PhotoChooser.getInstance().onActivityResult(requestCode, resultCode, data);
        ApkUpdateUtil.onActivityResult(requestCode, resultCode, data);

        // getUdeskWebChromeClient may create the client here as a side effect.
        if (getUdeskWebChromeClient() != null) {
            udeskWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
        // 返回后恢复 Unity 的输入焦点
        restoreUnityFocus();
    }

    //平台信息
    public void postPlatformInfo() {
        // Sends platformId, agentId and the secondChannel string resource under the INIT_PLATFORM
        // return function. The splash is hidden only after this, so it stays visible until this
        // method is called.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            String funName = JavaBridge.getReturnMsgType(MsgType.INIT_PLATFORM);

            jsonObject.put("returnFunStr", funName);
            jsonData.put("platformId", platform.getPlatformId());
            jsonData.put("agentId", platform.getAgentId());

            jsonData.put("secondChannel", this.getResources().getString(com.rallalia.ludocafe.R.string.secondChannel));
            jsonObject.put("data", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits outside the try, so a JSON error still sends whatever had been put by then.
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonObject.toString());

        // 让 splashImg 消失
        getInstance().hideSplash();
    }

    /**
     * The ImageView is created once and then reused, but addView runs on every call. The method
     * therefore needs the image to have no parent, because addView throws if the child already has
     * one.
     */
    public void splashInit() {
        if (splashImg == null) {
            splashImg = new ImageView(this);
            splashImg.setImageResource(R.drawable.splash);
            // 添加白色背景，填充非全面屏导致的黑边
            splashImg.setBackgroundColor(Color.parseColor("#ffffff"));
            splashImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // Added after the Unity view, which sits at index 0, so the splash draws on top of it.
        mRootLayout.addView(splashImg, layoutParams);

        // 启动过程统计上报
        asyncSendReport(40001);
        Log.e(TAG, "SplashInit ====================== done");
    }

    public void hideSplash() {
        Log.e(TAG, "hideSplash ====================== done");
        // Posted to the UI thread so it can be called from any thread. The image only becomes
        // invisible and stays in the layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splashImg.setVisibility(View.INVISIBLE);
            }
        });
    }

    // 按传入 JSON 中的 code 上报启动过程节点
    public void reportAddRes(String code) {
        try {
            // The argument is JSON text. optInt returns 0 when code is missing or not a number, so
            // 0 is reported in that case. For example, {"code":12} reports stage 12, and malformed
            // text is only logged.
            JSONObject json = new JSONObject(code);
            int preStageId = json.optInt("code");

            asyncSendReport(preStageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UdeskWebChromeClient getUdeskWebChromeClient() {
        // Created lazily; the method returns null while creation keeps failing.
        if (udeskWebChromeClient == null) {
            createUdesk();
        }
        return udeskWebChromeClient;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId_2() {
        return userId;
    }

    public int getIsOnPause() {
        return isOnPause;
    }

    public void setIsOnPause(int value) {
        isOnPause = value;
    }

    public void onNormalEvent(String name, String userName) {
        Log.e(TAG, "onNormalEvent ========================= " + name);
        // The map carries user_id, mac, the device id under gaid, and a uid built from the current
        // time in milliseconds, then goes to the reporter, which must already be set.
        Map<String, Object> data = new HashMap<>();
        data.put("user_id", userId);
        data.put("mac", Tools.getMac(this));
        data.put("gaid", Tools.GetDeviceID());
        String uid = Long.toString(System.currentTimeMillis());
        data.put("uid", uid);

        //渠道上报
        reporter.reportEvent(name, data);
    }

    public void onReportDirectly(String eventName, Map<String, Object> data) {
        reporter.reportEvent(eventName, data);
    }


    public void onEventChargeHandler() {
        // Reports whatever the platform holds as its last order id, amount and currency, together
        // with the current userId.
        reporter.onEventCharge(this.getPlatform().getLastOrderId(),
                this.getPlatform().getLastAmountNum(), this.getPlatform().getLastPayCurrency(), this.userId);
    }

    public IShareManager getShareManager() {
        return shareManager;
    }

    public FacebookManager getFb() {
        return fb;
    }

    public GoogleManager getGoogle() {
        return google;
    }

    public NetWorkStateReceiver GetNetWorkReceiver() {
        return netWorkStateReceiver;
    }

    public IPlatform getPlatform() {
        return platform;
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // When Unity unloads, the task moves to the background instead of the activity finishing.
        this.moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        // Hook that subclasses can override; here it returns the argument unchanged.
        return cmdLine;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL reaches Unity as low memory; other levels go only to
        // the superclass.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);

        // 确保窗口获得焦点时输入可用
        if (hasFocus) {
            restoreUnityFocus();
        }
    }

    /**
     * 恢复Unity的输入焦点
     */
    private void restoreUnityFocus() {
        // Returns early before the player exists. Otherwise the work is posted to the UI thread,
        // or runs at once if already on it. Called from onResume, onActivityResult and window
        // focus gain.
        if (mUnityPlayer == null) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 请求Unity视图获取焦点
                mUnityPlayer.requestFocus();
                // 通知Unity窗口焦点状态
                mUnityPlayer.windowFocusChanged(true);
                // 强制刷新视图，确保UI立即可见
                mUnityPlayer.postInvalidate();
            }
        });
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        // Down, up and multiple actions go to Unity without calling the superclass dispatch; only
        // other actions take the default path. Where default sits among the cases has no effect.
        switch (action) {
            case KeyEvent.ACTION_MULTIPLE: {
                return this.mUnityPlayer.injectEvent(event);
            }
            default: {
                return super.dispatchKeyEvent(event);
            }
            case KeyEvent.ACTION_DOWN:
            case KeyEvent.ACTION_UP: {
                return this.mUnityPlayer.injectEvent(event);
            }
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    /**
     * Touch and generic motion events are handed to Unity directly, and its result becomes the
     * return value.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Maps the request code to its PermissionRequestCodeType and hands the result to the
        // matching handler; types without a case are dropped.
        PermissionRequestCodeType type = PermissionRequestCodeType.getTypeByValue(requestCode);
        switch (type) {
            case NOTICE_PERMISSION:
                OpenSettingHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case CHOOSE_PHOTO:
                PhotoChooser.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case WRITE_EXTERNAL_CODE:
                CSharpGetInstallPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case READ_CONTACTS_REQUEST_CODE:
                GetPhoneContactsHandler.onRequestPermissionsResult(grantResults);
                break;
            case PERMISSION:
                ReqPermissionHandler.onRequestPermissionsResult(permissions, grantResults);
                break;
            case WRITE_CALENDAR_CODE:
                CalendarManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                break;
        }

    }

    /**
     * Sends ret 0 on success or -1 on failure, with the path, under the CHOOSE_PHOTO return
     * function. A JSON error is swallowed and nothing is sent.
     */
    private void photoSelectComplete(boolean isSuccess, String imagePath) {
        System.out.println("是否成功:" + isSuccess + " imagePath路径：" + imagePath);
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonData = new JSONObject();

            String funName = JavaBridge.getReturnMsgType(MsgType.CHOOSE_PHOTO);
            jsonObject.put("returnFunStr", funName);

            jsonData.put("ret", isSuccess ? 0 : -1);
            jsonData.put("photoPath", imagePath);
            jsonObject.put("data", jsonData);
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonObject.toString());
        } catch (JSONException e) {
        }
    }

    public void hideKeyboard() {
        MainActivity activity = MainActivity.getInstance();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the focused view's window token, or a new view with no parent when nothing has
        // focus.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
    }

    /**
     * Created by splashInit and drawn above the Unity view until hideSplash makes it invisible.
     */
    private ImageView splashImg;
    private FacebookManager fb;
    private GoogleManager google;
    private IPlatform platform;
    private IShareManager shareManager;
    private ILogin login;
    /**
     * Protected so subclasses can reach the player; null until createUnityEngine runs.
     */
    protected UnityPlayer mUnityPlayer;
    private IReport reporter;
    private int isOnPause = 0;

    /**
     * Changed only through setInit, which also flushes any pending deep link.
     */
    private boolean bInit = false;

    private NetWorkStateReceiver netWorkStateReceiver;
    private String userId = "";

    private FrameLayout mRootLayout;

    /**
     * Static, so it outlives a single activity until onDestroy clears it.
     */
    private static MainActivity _instance;
    /**
     * Epoch milliseconds of the last onPause; 0 until the first pause.
     */
    private long lastPauseStamp = 0;

    /**
     * Package-private and created lazily by getUdeskWebChromeClient.
     */
    UdeskWebChromeClient udeskWebChromeClient;
    private String TAG = LogType.TAG.getTypeValue();


    public String mediaSource = "";
}
