/*
 * Hosts the app's main web page in a Cordova DroidGap activity and bridges it to native Android
 * features. onCreate starts a loopback HTTP server, loads the main page and exposes CallInterface
 * to page scripts as window.CallPhone; the server's port is later used to inject cordova.js. Page
 * scripts call CallInterface for caching, preferences, image picking and upload, login and
 * navigation. Many of those calls answer the page with javascript: URLs, queued through loadURL
 * and SipHandler or loaded directly on the static views. State is shared through static fields
 * here and in Global, Bimp and MainActivity, so onCreate must run before any bridge call.
 */
package cn.sellelia.gzzs;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.sellelia.gzzs.async.http.server.AsyncHttpServer;
import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.Md5;
import cn.sellelia.gzzs.common.TinyCache;
import cn.sellelia.gzzs.common.ToolPicture;
import cn.sellelia.gzzs.common.ZipOper;
import cn.sellelia.gzzs.filehttp.AbFileHttpResponseListener;
import cn.sellelia.gzzs.filehttp.AbHttpUtil;
import cn.sellelia.gzzs.filehttp.AbRequestParams;
import cn.sellelia.gzzs.filehttp.AbStringHttpResponseListener;
import cn.sellelia.gzzs.jrpc.HttpCbk;
import cn.sellelia.gzzs.jrpc.JrpcHttpCbk;
import cn.sellelia.gzzs.jrpc.JrpcLocalCbk;
import cn.sellelia.gzzs.photoselector.Bimp;
import cn.sellelia.gzzs.photoselector.CommonUtils;
import cn.sellelia.gzzs.photoselector.PhotoModel;
import cn.sellelia.gzzs.photoselector.PhotoPreviewActivity;
import cn.sellelia.gzzs.photoselector.PhotoSelectorActivity;
import cn.sellelia.gzzs.photoview.ShowBigImage;
import cn.sellelia.gzzs.photoview2.ImagePagerActivity;
import cn.sellelia.gzzs.upd.ManulCheckUpdateActivity;
import cn.sellelia.gzzs.upd.ManulLoadZipActivity;
import cn.sellelia.gzzs.upd.Utils;
import cn.sellelia.gzzs.welcome.GuideActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.DroidGap;
import org.json.JSONException;
import org.json.JSONObject;

public class WebMainActivity extends DroidGap implements DialogInterface.OnDismissListener {

    /**
     * Set to the running instance in onCreate; CallInterface and the login flow reach this
     * activity's methods through it.
     */
    public static WebMainActivity mKwMain = null;
    /**
     * Same web view as appView, also handed to MainActivity.views; the delayed script injections
     * in initLoadJs stop when it is null.
     */
    public static CordovaWebView views = null;
    public static long lastKeyback = 0;
    /**
     * Backs the page cache calls put, get and remove and the file lookups in lookImgView and
     * getLocalCache.
     */
    public TinyCache mCache;
    /**
     * Static, so it is shared by every instance: while it is true, showLoad and showLoads create
     * no new dialog.
     */
    private static boolean loadingShown = false;

    public static String TAG = "cn.sellelia.gzzs";

    /**
     * Replaced with a fresh AbHttpUtil.getInstance result and a 10 second timeout before each
     * request made here.
     */
    public static AbHttpUtil mAbHttpUtil = null;

    //加载动画提示
    private Context mContext = null;
    /**
     * The one loading dialog currently tracked; showLoad and showLoads replace it, and hideLoad
     * and the showLoads timer dismiss it.
     */
    private LoadingDialog mDialog = null;

    //消息处理
    private SipHandler handler = null;
    /**
     * Reused by every loadURL call to hand the URL to handler, which is only created in onCreate.
     */
    private Message message = null;

    //消息类型
    private final int ONKEYBACK = 1;
    /**
     * ONKEYBACK and ONLOADURL are the Message.what values that SipHandler understands.
     */
    private final int ONLOADURL = 2;
    /**
     * Notification service, passed to Utils.addNotification by setLoadUrl.
     */
    public NotificationManager nm = null;

    /**
     * Order matters: super.init() must run before appView is touched, the server must listen
     * before its port goes into Global.port for initLoadJs, and handler is created only after the
     * first page load has started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DemoApplication) getApplication()) .addActivity(this);
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        super.init();
        super.setIntegerProperty("splashscreen", R.drawable.welcome);
        mKwMain = this;
        mCache = TinyCache.get(this);
        // Reuses the app info held by DemoApplication and rebuilds it through Global.initApp only
        // when that is null; converMap runs in both cases.
        Global.apps = DemoApplication.getInstance().getAppInfo();
        if (Global.apps == null) {
            Global.initApp();
        }
        Global.converMap();
        // Routes on the loopback server: POST under /data/ goes to JrpcHttpCbk, POST
        // /servlet/login to JrpcLocalCbk, and GET for paths ending in a name with an extension to
        // HttpCbk.
        AsyncHttpServer srv = new AsyncHttpServer();
        srv.post("/data/([\\s\\S*]*)", new JrpcHttpCbk());
        srv.post("/servlet/login", new JrpcLocalCbk());
        srv.get("(/)\\w+([-+.|/]\\w+)*.\\w*$",new HttpCbk());
        int port = srv.listen("127.0.0.1");
        Log.d(TAG,port + "");
        Global.port = port;

        Toast toast = Toast.makeText(this, "应用载入中...", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        MainActivity.views = appView;
        views = appView;
        // Records whether the package file named by Global.zipname validates before the page
        // choice below.
        Global.zipisDownload = Utils.validateFile(Global.zipname);
        // With network the main page always loads with the connection key appended and 6000 passed
        // as the load timeout; offline, the error page loads only when first() returns false.
        if (Global.NETWORK_STATE) {
            super.loadUrl(Global.MainUrl + "?requestkey=" + Global.getConKey(), 6000);
            updFirst(true);
        } else {
            // first() has a side effect: on the very first run it writes the key and returns
            // false, so a fresh install without network lands on Global.NetErrUrl.
            if (first() == false) {//第一次加载
                super.loadUrl(Global.NetErrUrl, 5000);
            } else {
                super.loadUrl(Global.MainUrl + "?requestkey=" + Global.getConKey(), 6000);
                updFirst(true);
            }
        }//CallPhone
        // Page scripts reach CallInterface as window.CallPhone; the back-button script injected by
        // initLoadJs depends on this name.
        appView.addJavascriptInterface(new CallInterface(), "CallPhone");
        appView.bindButton(true);
        handler = new SipHandler();
        Global.mainLive = true; //告知Main活着
        // Reads the stored session id and writes it back; when none is stored getConf returns null
        // and setConf then does nothing because value is null.
        Global.sessionid = getConf("sessionid");
        mKwMain.setConf("sessionid", Global.sessionid);
        mAbHttpUtil = AbHttpUtil.getInstance(mKwMain);
        //设置超时等待时间
        mAbHttpUtil.setTimeout(10000);

        // A 2 second loading dialog covers the first page load.
        mKwMain.showLoads("正在加载...",2*1000);

        // Starts the two delayed script injections described at initLoadJs.
        initLoadJs();
    }

    /**
     * Clears the MainActivity.isActive flag that onStop sets when the app goes to the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MainActivity.isActive) {
            MainActivity.isActive = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when no process of this package is in the foreground: MainActivity is marked active
        // and, 200 ms later, the page is scrolled back to the top through MainActivity.instance.
        if (!isAppOnForeground()) {
            MainActivity.isActive = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.instance.opJavaScript("window.scrollTo(0,0);");
                }
            }, 200);
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the superclass tears the activity down.
        appView.destroy();
        super.onDestroy();
    }

    /**
     * Returns true when a running process whose name equals this package has
     * IMPORTANCE_FOREGROUND; a null process list counts as background.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * With sta false the package check is redone first; with true the caller's earlier result in
     * Global.zipisDownload stands. In both cases ManulLoadZipActivity starts only when
     * Global.NETWORK_STATE is true.
     */
    private void relValidateZip(boolean sta) {

        if (!sta) {
            Global.zipisDownload = Utils.validateFile(Global.zipname);
        }
        if (Global.NETWORK_STATE) {
            Intent update = new Intent();
            update.setClass(this, ManulLoadZipActivity.class);
            startActivity(update);
        }
    }

    /**
     * Required by OnDismissListener; nothing happens when a dialog closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    //屏蔽menu菜单的显示
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the menu key, passing it to MainActivity.openMenu; every other key returns
        // false without reaching the superclass handler.
        boolean k = false;
        //点击虚拟菜单键打开np菜单
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            k = true;
            MainActivity.openMenu(keyCode, event);
        }
        return k;
    }

    // Handler
    class SipHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the handler in onCreate, so loadURL calls from any
            // thread end up loading the page there.
            switch (msg.what) {
                //退出
                case ONKEYBACK:
                    // Cancels every notification of this app and shows the home screen; the
                    // activity itself is not finished.
                    Log.d(TAG, "onKeyBack");
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    nm.cancelAll();
                    Intent intent2Home = new Intent(Intent.ACTION_MAIN);
                    intent2Home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2Home.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent2Home);
                    break;
                //加载url
                case ONLOADURL:
                    // msg.obj must be a String URL, usually a javascript: snippet built by
                    // loadURL's callers.
                    Log.d(TAG, (String) msg.obj);
                    appView.loadUrl((String) msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 判断是pad版还是phone版
     */
    private String isPad() {
        // Computes the diagonal in inches from pixel counts and dpi: 1080 by 1920 pixels at 440
        // dpi gives about 2.45 and 4.36 inches, a diagonal near 5.0, so "phone"; 6.0 inches or
        // more gives "pad".
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float width = display.getWidth();
        float height = display.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        if (screenInches >= 6.0) {
            return "pad";
        } else
            return "phone";
    }

    //重新加载主页
    public void reloadMain() {
        // Unlike onCreate, the main URL is queued here without the requestkey parameter.
        loadURL(Global.MainUrl);
    }

    //判断用户是否登录
    public boolean isUserSet() {
        //获得应用配置
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Both the username and pwd preferences must be non-empty; only then are they copied into
        // Global.u and Global.p and true returned.
        String user = settings.getString("username", "");
        String passwd = settings.getString("pwd", "");
        if (!user.equals("") && !passwd.equals("")) {
            Global.u = user;
            Global.p = passwd;
            return true;
        }
        return false;
    }

    private void guestUser() {
    }


    /**
     * On the first call the key is missing, so it is written as true and false is returned. Later
     * calls return the stored value, which updFirst may have changed; after reload() it is false.
     */
    public boolean first() {
        String key = "firstlogin";
        boolean l = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (settings.contains(key)) {
            l = settings.getBoolean(key, true);
        } else {
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean(key, true);
            edit.commit();
        }
        return l;
    }

    /**
     * Writes the firstlogin flag read by first(); commit writes it synchronously.
     */
    public void updFirst(boolean bv) {
        String key = "firstlogin";
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(key, bv);
        edit.commit();
    }

    public String getFromAssets(String fileName) {
        // Reads the named entry through ZipOper with a null first argument rather than from the
        // APK assets.
        return ZipOper.readZipFileCotent(null, fileName);
    }


    /**
     * Reads an APK asset as UTF-8 in one read sized by available(); any failure is printed and an
     * empty string returned, and the stream is closed in every case.
     */
    public String getFromAssetss(String fileName) {

        // "index.text"为`assets`文件夹下的其中某个存储有文本文件的完整文件名
        String result = "";
        InputStream in = null;
        try {
            in = getResources().getAssets().open(fileName);
            // 获取文件的字节数
            int lenght = in.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            result = new String(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭输入输出流
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Hands the URL to handler instead of loading it directly, so callers on other threads never
     * touch the web view; handler is null until onCreate has run.
     */
    public void loadURL(String url) {
        message = new Message();
        message.what = ONLOADURL;
        message.obj = url;
        handler.sendMessage(message);

    }

    //页面reload
    public void reload() {
        Log.d(TAG, "reLoadUrl");
        // Does nothing offline or with an empty session id. Otherwise the page's loadIndexJsp gets
        // MainUrl and a cookie string such as JSESSIONID=abc, and the firstlogin flag is cleared
        // so a later offline start shows the error page.
        if (Global.NETWORK_STATE && !"".equals(Global.sessionid)) {
            Log.d(TAG, "JSESSIONID=" + Global.sessionid);
            loadURL("javascript:loadIndexJsp('" + Global.MainUrl + "','JSESSIONID=" + Global.sessionid + "')");
            mKwMain.updFirst(false);
        }
    }

    /**
     * Same guard as reload, but loadIndexJsp2 gets only the cookie string and the firstlogin flag
     * is left alone.
     */
    public void reloadSession() {
        Log.d(TAG, "reLoadUrl_Session");
        if (Global.NETWORK_STATE && !"".equals(Global.sessionid)) {
            Log.d(TAG, "JSESSIONID=" + Global.sessionid);
            loadURL("javascript:loadIndexJsp2('JSESSIONID=" + Global.sessionid + "')");
        }
    }

    //页面回调
    public void wscallback(String type, String msg) {
        // The page skips the call when KWZ is not defined; type and msg are placed inside
        // double-quoted JavaScript strings exactly as given.
        loadURL("javascript:if(typeof KWZ != 'undefined')KWZ.wscallback(\"" + type + "\",\"" + msg + "\");");
    }

    /**
     * Returns null for a null or empty key or a key never stored; otherwise the stored value of
     * any type, turned into a string by concatenation.
     */
    public String getConf(String key) {
        if (key != null && !"".equals(key)) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (settings.contains(key))
                return "" + settings.getAll().get(key); // setConf keeps "true"/"false" as booleans
        }
        return null;
    }


    /**
     * Ignores a null key, a null value or an empty key. The exact strings "true" and "false" are
     * stored as booleans and anything else as a string, so setConf("k","true") followed by
     * getConf("k") gives "true".
     */
    public void setConf(String key, String value) {
        if (key != null && value != null && !"".equals(key)) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            if (value.equals("true")) {
                edit.putBoolean(key, true);
            } else if (value.equals("false")) {
                edit.putBoolean(key, false);
            } else {
                edit.putString(key, value);
            }
            edit.commit();
        }
    }

    //设置屏幕方向 横屏|竖屏
    public void setOrientation(String type) {
        // Unknown types leave the orientation as it is. "Change" toggles: from landscape to
        // portrait, and from any other requested value, unspecified included, to landscape.
        if ("Portrait".equals(type)) {//竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("Landscape".equals(type)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("Change".equals(type)) {
            if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Request code 0 comes from the photo selector started by addImgList and code 1 from
     * cropImage; result code -2 from the selector starts cropping instead of adding photos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            @SuppressWarnings("unchecked")
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
            String imglist = "";
            if (photos != null && !photos.isEmpty()) {

                // Photos whose Bimp.getFileSize exceeds 400 are compressed, with 640 passed as the
                // limit, into a new file in the same directory named by the current time in
                // milliseconds. The model's path is changed first, so the page receives the
                // compressed file's path.
                for (PhotoModel photo : photos) {
                    System.out.println(Bimp.getFileSize(new File(photo.getOriginalPath())) + "--------------------------------------------" + photo.getOriginalPath());
                    if (Bimp.getFileSize(new File(photo.getOriginalPath())) > 400) {
                        String shourimg = photo.getOriginalPath();//save temp
                        String imgpath = shourimg.substring(0, shourimg.lastIndexOf("/") + 1) + String.valueOf(System.currentTimeMillis()) + (".jpg");
                        photo.setOriginalPath(imgpath);
                        Bimp.tempSelectBitmap.add(photo);
                        Bimp.compressBitmap(shourimg, imgpath, 640);
                    } else {
                        Bimp.tempSelectBitmap.add(photo);
                    }
                    // Two photos give, for example, "localimg/a/1.jpg,localimg/a/2.jpg"; the
                    // trailing comma is removed below.
                    imglist += "localimg" + photo.getOriginalPath() + ",";
                }
                if (imglist.endsWith(",")) {
                    imglist = imglist.substring(0, imglist.length() - 1);
                }
                System.out.println(imglist);
                // The page's outerImg receives the list with false as its second argument.
                views.loadUrl("javascript:(function(){outerImg('" + imglist + "',false);})()");
            }
        }
        // Only the first returned photo is cropped; its path is kept in Bimp.imgpath for naming
        // the cropped file, and the crop result arrives with request code 1.
        if (requestCode == 0 && resultCode == -2) {
            @SuppressWarnings("unchecked")
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
            Bimp.tempSelectBitmap = photos;
            Bimp.imgpath = Bimp.tempSelectBitmap.get(0).getOriginalPath();
            Uri uri = Uri.fromFile(new File(Bimp.imgpath));
            cropImage(uri, 250, 300, 1);
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Bitmap photo = null;
                Uri photoUri = data.getData();
                // The cropped image is taken from the returned file URI when that decodes,
                // otherwise from the bitmap in the data extra that return-data requests.
                if (photoUri != null) {
                    photo = BitmapFactory.decodeFile(photoUri.getPath());
                }
                if (photo == null) {
                    Bundle extra = data.getExtras();
                    if (extra != null && extra.get("data") != null) {
                        photo = (Bitmap) extra.get("data");
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    }
                }
                if (photo == null) {
                    System.out.println("图片选择失败,没有截图！");
                    return;
                }
                // Saved beside the file in Bimp.imgpath as <millis>.jpg; the selection list is
                // replaced by this single file, the page shows a loading message and the upload
                // starts.
                String path = Bimp.imgpath.substring(0, Bimp.imgpath.lastIndexOf("/") + 1) + String.valueOf(System.currentTimeMillis()) + (".jpg");
                Bimp.saveBitmapFile(photo, path);
                Bimp.tempSelectBitmap.clear();
                PhotoModel pm = new PhotoModel();
                pm.setOriginalPath(path);
                Bimp.tempSelectBitmap.add(pm);
                System.out.println(path);
                views.loadUrl("javascript:(function(){window.CallPhone.showLoad('正在提交...');})()");
                Bimp.openUploadImg(path);
            } else {
                System.out.println("图片选择失败,用户取消截图！");
            }

        }
    }

    /**
     * Asks an activity handling com.android.camera.action.CROP for a 1:1 JPEG crop at the given
     * output size, with the bitmap returned in the result data; the answer reaches
     * onActivityResult under requestCode.
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");// 输出图片格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    //刷新图片框
    public void refreshImgList() {
        // Rebuilds the page's image list from Bimp.tempSelectBitmap in the same localimg format,
        // passing true to outerImg.
        String imglist = "";
        for (PhotoModel photo : Bimp.tempSelectBitmap) {
            imglist += "localimg" + photo.getOriginalPath() + ",";
        }
        views.loadUrl("javascript:(function(){outerImg('" + imglist + "',true);})()");
    }

    //加载cordova.js
    public void initLoadJs() {
        // After 4 seconds a script tag loading cordova.js from the loopback server on Global.port
        // is added to the page head. 4 seconds later, 8 in all, a backbutton listener calling
        // window.CallPhone.onKeyBack is added. Both steps stop if views is null and run through
        // MainActivity.instance.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (views == null) return;
                MainActivity.instance.opJavaScript("var oHead = document.getElementsByTagName('HEAD').item(0);var oScript= document.createElement(\"script\");oScript.type = \"text/javascript\";oScript.src=\"http://127.0.0.1:" + Global.port + "/gzzs_gbx/cordova.js\";oHead.appendChild(oScript);");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (views == null) return;
                        MainActivity.instance.opJavaScript("function pageback(){window.CallPhone.onKeyBack();}document.addEventListener('backbutton', pageback, false);");
                    }
                }, 4000);
            }
        }, 4000);
    }

    /**
     * A time of 0 becomes 2000 ms. If a dialog is already shown the call is ignored, message and
     * time included; otherwise the dialog shows msg when it is non-empty, and a timer dismisses it
     * and clears loadingShown after time ms.
     */
    public void showLoads(String msg,int time) {
        // Return open the loading dialog box
        if ( time == 0){
            time = 2 * 1000;
        }
        if (!loadingShown) {
            mDialog = new LoadingDialog(this);
            mDialog.show();
            loadingShown = true;
            if (msg == null) {
                msg = "";
            }
            if (!msg.equals("")) {
                mDialog.setLoadMsg(msg);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDialog.dismiss();
                    loadingShown = false;
                }
            }, time);
        }
    }

    /**
     * Like showLoads but without a timer, so the dialog stays until hideLoad.
     */
    public void showLoad(String msg) {
        // Return open the loading dialog box
        if (!loadingShown) {
            loadingShown = true;
            mDialog = new LoadingDialog(this);
            mDialog.show();
            if (msg == null) {
                msg = "";
            }
            if (!msg.equals("")) {
                mDialog.setLoadMsg(msg);
            }
        }
    }

    /**
     * loadingShown is cleared at once, while the dismiss runs 200 ms later on whatever mDialog
     * refers to by then.
     */
    public void hideLoad() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        }, 200);
        loadingShown = false;
    }

    //登录提交
    public void openLoginPost() {
        // Takes the user name and password kept by DemoApplication, fills the login form with sqzt
        // "1" and empty sfzjlxm and csrq, and passes the params to loginPost in a Bundle under
        // "parms".
        AbRequestParams params = new AbRequestParams();
        Global.u = DemoApplication.getInstance().getUserName();
        Global.p = DemoApplication.getInstance().getPassword();
        params.put("sfzjlxm", "");
        params.put("sfzjh", Global.u);
        params.put("csrq", "");
        params.put("pwd", Global.p);
        params.put("sqzt", "1");
        System.out.println(params.getParamString() + "-----------");
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("parms",params);
        message.setData(bundle);
        loginPost.sendMessage(message);
        message.what = 1;
    }

    /**
     * Posts the form to Global.fwqcenter plus servlet/login with a 10 second timeout; the listener
     * picks the next step from the JSON reply.
     */
    private Handler loginPost = new Handler() {
        public void handleMessage(Message msg) {
            String url = Global.fwqcenter + "servlet/login";
            AbRequestParams params = (AbRequestParams)msg.getData().getSerializable("parms");
            mAbHttpUtil = AbHttpUtil.getInstance(WebMainActivity.this);
            //设置超时等待时间
            mAbHttpUtil.setTimeout(10000);
            mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

                //获取数据成功会调用这里
                @Override
                public void onSuccess(int statusCode, String content) {
                    System.out.println(content + "---------------------" + statusCode);
                    Log.d("submitpost", "onSuccess");
                    JSONObject json;
                    try {
                        json = new JSONObject(content);
                        // rcode "300" with a msg containing 错误 logs out, opens LoginActivity with
                        // islogin false and finishes this activity; rcode "300" with any other msg
                        // does nothing.
                        if (json.getString("rcode").equals("300")) {
                            if (("" + json.get("msg")).indexOf("错误") > -1) {
                                DemoApplication.getInstance().logout();
                                Intent intent = new Intent(WebMainActivity.this, LoginActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("islogin", false);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                WebMainActivity.this.finish();
                            }
                        } else {
                            // Any other rcode with a sid stores it as the session id in Global and
                            // DemoApplication and reloads the index through MainActivity; without
                            // sid a timeout toast is shown.
                            if (json.has("sid")) {
                                Global.sessionid = json.getString("sid");
                                DemoApplication.getInstance().setSessionid(Global.sessionid);
                                MainActivity.instance.openReloadIndex();
                            } else {
                                Toast.makeText(getApplicationContext(), "用户登录超时！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON or lacks rcode is handled like a rejected
                        // login.
                        DemoApplication.getInstance().logout();
                        Intent intent = new Intent(WebMainActivity.this, LoginActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("islogin", false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        WebMainActivity.this.finish();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    Log.d("submitpost", "onStart");
                }

                //请求失败会调用这里
                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    // A failed request only shows a toast with the error message; the session is
                    // left unchanged.
                    Log.d("submitpost", "onFinish");
                    Toast.makeText(getApplicationContext(), "请求失败!" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // 完成后调用，失败，成功，都要调用
                @Override
                public void onFinish() {
                    Log.d("submitpost", "onFinish");
                }

            });
        }
    };

    /**
     * Page scripts call these methods as window.CallPhone.*; they read and change the same Global,
     * Bimp and preference state as the activity.
     */
    final class CallInterface {

        //检查网络是否连接
        public boolean checknet() {
            // True when the active network or the mobile network is connected. A false result also
            // sets Global.NETWORK_STATE to false; a true result never sets it back.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((activeNetInfo != null && activeNetInfo.isConnected()) || (mobNetInfo != null && mobNetInfo.isConnected())) {
                return true;
            }
            Global.NETWORK_STATE = false;
            return false;
        }

        //重置缓存
        public void clearCache() {
            mCache.clear();
        }

        //缓存api put
        public void put(String filename, String str) {
            mCache.put(filename, str);
        }

        //get
        public String get(String filename) {
            // A missing entry comes back as an empty string, not null, so the page cannot tell it
            // apart from an empty value.
            String str = mCache.getAsString(filename);
            if (str == null) {
                Log.d(TAG, filename + " is no cache");
                str = "";
            }
            return str;
        }

        //remove
        public String remove(String filename) {
            // Returns the value held before removal, or null when TinyCache reports that nothing
            // was removed.
            String str = mCache.getAsString(filename);
            if (!mCache.remove(filename)) {
                str = null;
            }
            return str;
        }

        //控制屏幕输出
        public void setOrientation(String type) {
            mKwMain.setOrientation(type);
        }

        //获取本地html等文件数据
        public String getFromAssets(String fileName) {
            return mKwMain.getFromAssets(fileName);
        }

        public void call(String target) {
        }

        //设置用户名密码
        public void setUserPwd(String u, String p) {
            // through DemoApplication, whose kept copies autoLogin reads
            DemoApplication.getInstance().setUserName(u);
            // Only the MD5 of p is kept, in DemoApplication and in Global.p; openLoginPost later
            // sends this hash as pwd.
            String npwd = Md5.MD5(p);
            DemoApplication.getInstance().setPassword(npwd);
            Global.u = u;
            Global.p = npwd;
        }

        public String getUser() {
            // Always returns an empty string.
            return "";
        }

        //设置配置文件
        public void setConf(String key, String value) {
            // Same rules as the activity's setConf: "true" and "false" become booleans, other
            // values strings, and null or empty keys are ignored.
            if (key != null && value != null && !"".equals(key)) {
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                if (value.equals("true")) {
                    edit.putBoolean(key, true);
                } else if (value.equals("false")) {
                    edit.putBoolean(key, false);
                } else {
                    edit.putString(key, value);
                }
                edit.commit();
            }
        }

        //获取配置文件
        public String getConf(String key) {
            // Same lookup as the activity's getConf, returning null for missing or empty keys.
            if (key != null && !"".equals(key)) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                if (settings.contains(key))
                    return "" + settings.getAll().get(key); // setConf keeps "true"/"false" as booleans
            }
            return null;
        }

        //获取显示text指定数
        public String getViewText() {
            return Global.ViewText;
        }

        public void imgroup(String toroom, String msg) {
        }

        public void im(String touser, String msg) {
        }

        //输出窗口
        public void Log(String tag, String msg) {
            Log.d(tag, msg);
        }

        //弹出窗
        public boolean alert(String message) {
            // Shows a modal dialog that cannot be cancelled and whose key listener consumes every
            // key, so only the OK button closes it; true is returned at once without waiting.
            AlertDialog.Builder builder = new AlertDialog.Builder(appView.getContext());
            builder.setTitle("对话框").setMessage(message)
                    .setPositiveButton("确定", null);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }

        //系统就绪, 可以调用native
        public boolean dready() {
            Log.d(TAG, "dready");
            // Ready only with network and a session id that is neither null nor empty.
            return Global.NETWORK_STATE && !"".equals(Global.sessionid) && Global.sessionid != null;
        }

        //系统就绪, 可以调用native
        public boolean dready2() {
            // Returns false whenever the network is off or the session id is empty, and the first
            // such call also sets Global.start to true; otherwise returns true.
            Log.d(TAG, "dready2");
            boolean b = true;
            if (!Global.NETWORK_STATE || "".equals(Global.sessionid)) {
                if (!Global.start) {
                    Global.start = true;
                    b = false;
                } else {
                    b = false;
                }
            }
            return b;
        }

        //退出提示
        public void openExit() {
            // Hands the exit prompt to ExitActivity.
            Intent intent = new Intent();
            intent.setClass(WebMainActivity.this, ExitActivity.class);
            startActivity(intent);
        }

        //退出重新登录
        public void reLogin() {
            Intent intent = new Intent();
            intent.setClass(WebMainActivity.this, LogOffActivity.class);
            startActivity(intent);
        }

        //软件更新 + zip更新
        public void reUpdate() {
            // Clears Global.isIndexDv before opening ManulCheckUpdateActivity.
            Global.isIndexDv = false;
            Intent intent = new Intent(WebMainActivity.this,
                    ManulCheckUpdateActivity.class);
            startActivity(intent);
        }

        //是否手机端
        public String isDevice() {
            return "android";
        }

        //返回版本号
        public String getVersion() {
            return Global.version;
        }

        //重新加载
        public void reloadMain() {
            mKwMain.reloadMain();
        }

        //重新加载页面 reLoadUrl
        public void reLoadUrl() {
            mKwMain.reload();
        }

        //keyback事件
        public void onKeyBack() {
            // Target of the backbutton listener injected by initLoadJs; the back step itself is
            // done by MainActivity.pageBack.
            MainActivity.instance.pageBack();
        }

        //打开大图
        public void lookImgView(String url) {
            // Relative paths get a leading slash, so "img/a.png" becomes "/img/a.png", while http
            // URLs are kept. A local path must exist in mCache or a failure toast appears; http
            // URLs always open ShowBigImage with both the cache file URI and the URL.
            if (!url.substring(0, 4).equals("http") && !url.substring(0, 1).equals("/")) {
                url = "/" + url;
            }
            File f = mKwMain.mCache.getFile(url);
            if (!f.exists() && !url.substring(0, 4).equals("http")) {
                Toast.makeText(getApplicationContext(), "查看失败，图片读取出错！", Toast.LENGTH_SHORT).show();
            } else {
                //跳到ShowBigImage页面
                Intent intent = new Intent(getApplicationContext(), ShowBigImage.class);
                Uri uri = Uri.fromFile(f);
                intent.putExtra("uri", uri);
                intent.putExtra("httpurl", url);
                startActivity(intent);
            }
        }

        //打开图片浏览组件
        public void imageBrower(int position, String[] urls) {
            // position arrives 1-based and is clamped to 0 through urls.length - 1: 0 gives -1 and
            // then 0, and 7 with three URLs gives 2.
            position -= 1;
            // The work runs only when Utils.isOutTime("imageBrower") returns true; otherwise the
            // call does nothing.
            if (cn.sellelia.gzzs.common.Utils.isOutTime("imageBrower")) {
                System.out.println(position + "position--------------urls" + urls.toString());
                if (position <= 0) {
                    position = 0;
                }
                if (position > urls.length - 1) {
                    position = urls.length - 1;
                }
                if (urls != null && urls.length > 0) {
                    //http
                    if (!urls[0].startsWith("http") && !urls[0].startsWith("https")) {
                        // Only the first URL decides: if it does not start with http, every URL is
                        // rewritten, each with its own prefix.
                        String keyurl = "";
                        // The checks are separate ifs, so a later one can set keyurl again after
                        // an earlier one trimmed the path. "/gzzs_gbx/userfiles/a.jpg" is trimmed
                        // to "userfiles/a.jpg" and gets Global.propath in front; "/attached/x.png"
                        // becomes Global.BasePath + "attached/x.png"; "images/p.png" becomes
                        // Global.propath + "static/mobile/images/p.png"; any other path gets no
                        // prefix.
                        for (int i = 0; i < urls.length; i++) {
                            keyurl = "";
                            if (urls[i].startsWith("images/")) {
                                keyurl = Global.propath + "static/mobile/";
                            }
                            if (urls[i].startsWith("/gzzs_gbx/userfiles/")) {
                                keyurl = Global.propath;
                                urls[i] = urls[i].replace("/gzzs_gbx/", "");
                            }
                            if (urls[i].startsWith("gzzs_gbx/userfiles/")) {
                                keyurl = Global.propath;
                                urls[i] = urls[i].replace("gzzs_gbx/", "");
                            }
                            if (urls[i].startsWith("/userfiles/")) {
                                keyurl = Global.propath;
                                urls[i] = urls[i].substring(1, urls[i].length());
                            }
                            if ((urls[i].startsWith("/attached/") || (urls[i].startsWith("/sattached/")) || (urls[i].startsWith("/zattached/")))) {
                                keyurl = Global.BasePath;
                                urls[i] = urls[i].substring(1, urls[i].length());
                            }
                            if (urls[i].startsWith("userfiles/")) {
                                keyurl = Global.propath;
                            }
                            if ((urls[i].startsWith("attached/") || (urls[i].startsWith("sattached/")) || (urls[i].startsWith("zattached/")))) {
                                keyurl = Global.BasePath;
                            }
                            urls[i] = keyurl + urls[i];
                        }
                    }
                    // ImagePagerActivity receives the rewritten URLs and the clamped 0-based
                    // index.
                    Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "查看失败，图片读取出错！", Toast.LENGTH_SHORT).show();
                }
            }
        }

        //加载zip包
        public void setLoadUrl(String url, String name) {
            if (url.length() >= 1) {
                if (!url.endsWith("/")) {
                    url = url.substring(0, url.lastIndexOf("/") + 1);
                }
                System.out.println("setLoadUrl--------------------xyz--------" + url);
                Global.setConfig("gzzs_gbx", url);

                cn.sellelia.gzzs.common.Utils.addNotification(nm, WebMainActivity.this,
                        "加载" + name + "的信息", null, null, null, true);
                // Stores Global.proname and Global.propath as newname and newurl, which getApps
                // later reads back.
                cn.sellelia.gzzs.common.Utils.setConf("newname", Global.proname, WebMainActivity.this);
                cn.sellelia.gzzs.common.Utils.setConf("newurl", Global.propath, WebMainActivity.this);
                Global.zipisDownload = Utils.validateFile(Global.zipname);
                // If the package file validates, the main page is loaded now; relValidateZip then
                // checks again and, with network, opens ManulLoadZipActivity.
                if (Global.zipisDownload) {//文件存在
                    views.loadUrl(Global.MainUrl);
                }
                relValidateZip(false);
            }
        }

        //返回全部更新的列表
        public String getApps() {
            // Returns the stored newurl, or an empty string when none is stored.
            String app = "";
            if (cn.sellelia.gzzs.common.Utils.getConf("newurl", WebMainActivity.this) != null) {
                app = cn.sellelia.gzzs.common.Utils.getConf("newurl", WebMainActivity.this);
            }
            return app;
        }

        //加载进度条
        public void showLoad(String msg) {
            runOnUiThread(new Runnable() {// 页面接口不在界面线程上调用
                public void run() {
                    mKwMain.showLoad(msg);
                }
            });
        }

        //隐藏进度条
        public void hideLoad() {
            // Dismissal goes through the activity's hideLoad on the UI thread, keeping its 200 ms
            // delay.
            runOnUiThread(new Runnable() {
                public void run() {
                    mKwMain.hideLoad();
                }
            });
        }


        //慧训练
        public void openHxl(String token, String city) {
            // Launches the installed app when the package has a launch intent; otherwise the APK
            // is downloaded and handed to the installer through ACTION_VIEW with the Android
            // package archive type.
            Intent intents = getPackageManager().getLaunchIntentForPackage("jyeoo.app.ystudy");//慧训练jyeoo.app.ystudy
            if (intents != null) {
                startActivity(intents);
            } else {
                System.out.println("该功能未开放，敬请期待");
                mAbHttpUtil = AbHttpUtil.getInstance(WebMainActivity.this);
                //设置超时等待时间
                mAbHttpUtil.setTimeout(10000);
                final ProgressDialog pd = new ProgressDialog(WebMainActivity.this);
                pd.setCanceledOnTouchOutside(false);
                mAbHttpUtil.get("http://m.app-vendor.example/m/version/ystudy.apk",
                        new AbFileHttpResponseListener("http://m.app-vendor.example/m/version/ystudy.apk") {
                            @Override
                            public void onSuccess(int statusCode, File file) {
                                Log.d("loadfile", "onSuccess" + file.getPath());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                startActivity(intent);
                            }

                            @Override
                            public void onStart() {
                                Log.d("loadfile", "onStart-文件开始下载");
                            }

                            @Override
                            public void onFailure(int statusCode, String content,
                                                  Throwable error) {
                                Log.d("loadfile", "onFailure-文件保存失败!");
                            }

                            @Override
                            public void onProgress(int bytesWritten, int totalSize) {
                                // The percentage uses long arithmetic because bytesWritten * 100
                                // would overflow int above about 21 MB; 512000 of 2048000 bytes
                                // gives 25. The progress dialog is shown on each update and
                                // dismissed in onFinish.
                                Log.d("loadfile", "onProgress-文件下载中(" + bytesWritten * 100L / totalSize + "/100)");
                                pd.setMessage("准备打开慧训练..." + "(" + bytesWritten * 100L / totalSize + "/100)");
                                pd.show();
                            }

                            @Override
                            public void onFinish() {
                                Log.d("loadfile", "onFinish-文件下载完成");
                                pd.dismiss();
                            }
                        });
            }
        }

        //打开新窗口
        public void openUrl(String url) {
            // Runs only when Utils.isOutTime("openUrl", 900) returns true; the URL reaches
            // ShowMsgActivity as the "result" string extra, with MainActivity.instance as the
            // class context.
            if (cn.sellelia.gzzs.common.Utils.isOutTime("openUrl", 900)) {
                Intent intentSimple = new Intent();

                intentSimple.setClass(MainActivity.instance, ShowMsgActivity.class);

                Bundle bundle = new Bundle();

                bundle.putString("result", url);

                intentSimple.putExtras(bundle);

                startActivity(intentSimple);
            }
        }

        //添加到图片列表
        public void addImgList(String maximg) {
            // maximg is parsed as an int and passed to the selector, which answers
            // onActivityResult with request code 0.
            CommonUtils.launchActivityForResult(mKwMain, PhotoSelectorActivity.class, 0, Integer.parseInt(maximg));
        }

        //本地图片预览
        public void localImageBrower(String currindex, String[] srclist) {
            // currindex is 1-based and defaults to 1 when it does not parse, giving position 0;
            // the preview gets the current Bimp.tempSelectBitmap with isdel true.
            int index = 1;
            Bundle bundles = new Bundle();
            try {
                index = Integer.parseInt(currindex);
            } catch (Exception e) {
            }
            index = index - 1;
            bundles.putInt("position", index);
            bundles.putBoolean("isdel", true);
            bundles.putSerializable("photos", Bimp.tempSelectBitmap);
            CommonUtils.launchActivity(WebMainActivity.this, PhotoPreviewActivity.class, bundles);
        }

        //清空图片列表
        public void clearSelectImg() {
            // Empties the shared selection list that uploadSelImg and refreshImgList read.
            Bimp.tempSelectBitmap.clear();
        }

        //上传所选图片
        public void uploadSelImg() {
            // Runs only when isOutTime("uploadSelImg", 1000) returns true and something is
            // selected. The page shows a loading message, then each file goes to
            // Bimp.openUploadImg with a 100 ms pause on the calling thread between calls.
            if (cn.sellelia.gzzs.common.Utils.isOutTime("uploadSelImg", 1000)) {
                if (Bimp.tempSelectBitmap.size() > 0) {
                    views.loadUrl("javascript:(function(){window.CallPhone.showLoad('正在提交...');})()");
                    for (PhotoModel photo : Bimp.tempSelectBitmap) {
                        System.out.println(photo.getOriginalPath() + "---------------" + Bimp.tempSelectBitmap.size());
                        Bimp.openUploadImg(photo.getOriginalPath());
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                    }


                }
            }
        }

        //按钮设置
        public void setMenuSel(String num) {
            // num defaults to 1 when it does not parse; the value goes to MainActivity.setMenuSet.
            if (cn.sellelia.gzzs.common.Utils.isOutTime("setButSel")) {
                int b = 1;
                try {
                    b = Integer.parseInt(num);
                } catch (Exception e) {
                }
                MainActivity.setMenuSet(b);
            }
        }

        //输入地址 获取本地缓存
        public String getLocalCache(String reqpath, String pars) {
            // The cache key joins reqpath, Global.uid and pars, so "/data/list", "42" and "?p=1"
            // give "/data/list42?p=1". An empty string is returned when the gate refuses or no
            // such file is cached.
            String content = "";
            if (cn.sellelia.gzzs.common.Utils.isOutTime("getLocalCache")) {
                if (WebMainActivity.mKwMain.mCache.getFile(reqpath + Global.uid + pars).exists()) {
                    content = WebMainActivity.mKwMain.mCache.getAsString(reqpath + Global.uid + pars);
                }
            }
            return content;
        }

        //自动登录
        public void autoLogin() {
            // Runs the same login post as the activity, using the user name and hashed password
            // stored in DemoApplication.
            openLoginPost();
        }

        public void reloadIndex(){
            // The same index reload that a successful login triggers.
            MainActivity.instance.openReloadIndex();
        }
        ///获取Token
        public String getToken(){
            return Global.token;
        }

        //用户保存成功, 保存登录参数
        public void saveSuccess() {
            // Global.isgb picks the form: with it, sfzjh, pwd and sqzt 'ysq'; without it, the
            // fields openLoginPost sends, with sqzt '1'. The stored content has no isreload, while
            // Global.requestkey gets isreload 'y' added; values sit between single quotes as
            // given.
            try {
                String content;
                if(Global.isgb){
                    content = "{'sfzjh':'" + Global.u + "','pwd':'" + Global.p + "','sqzt':'ysq'}";
                    Global.requestkey = "{'sfzjh':'" + Global.u + "','pwd':'" + Global.p + "','sqzt':'ysq','isreload':'y'}";
                }else{
                    content = "{'sfzjlxm':'','sfzjh':'" + Global.u + "','csrq':'','pwd':'" + Global.p + "','sqzt':'1'}";
                    Global.requestkey = "{'sfzjlxm':'','sfzjh':'" + Global.u + "','csrq':'','pwd':'" + Global.p + "','sqzt':'1','isreload':'y'}";
                }
                // Persisted through DemoApplication under "requestkey".
                DemoApplication.getInstance().setConf("requestkey", content);
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        //生成二维码图片并保存
        public void getMakeQRImage(){
            // Builds a 400 by 400 QR bitmap and saves it as JPEG under MyLive/QRImage on the path
            // from gainSDCardPath, with a UUID file name; errors are only printed.
            try {
                Bitmap image = ToolPicture.makeQRImage("http://m.app-vendor.example/...........", 400, 400);
                String usingRoot = ToolPicture.gainSDCardPath();
                String dirPath = usingRoot+"/MyLive/QRImage/";
                String fileName = ToolPicture.gainUUID();
                String filePath = dirPath+fileName+".jpg";
                ToolPicture.saveAsJPEG(image, filePath);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void getMakeValidateCode(){
            try {
                // Both calls pass a 400 by 400 size, and any error is only printed.
                ToolPicture.makeValidateCode("A12s",400,400);
                ToolPicture.makeValidateCode("",400,400);

            }catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


}
