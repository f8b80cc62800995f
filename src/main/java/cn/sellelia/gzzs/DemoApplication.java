/*
 * Application singleton that sets the default uncaught-exception handler, configures the shared
 * image loader and wraps the default SharedPreferences. Stored values are username, password, uid,
 * token, session id, app info and free-form config. Getters load lazily from the preferences and
 * cache the value in a field. Setters commit first and update the cache only when the commit
 * succeeds, so the cache never holds a value that failed to save. Other classes reach it through
 * getInstance, which is null until onCreate finishes its checks.
 */
package cn.sellelia.gzzs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.UnCeHandler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoApplication extends Application {
	/**
	 * Set in onCreate. Every preference accessor reads through it, so they all need onCreate to
	 * have passed its process-name check.
	 */
	public static Context applicationContext;
	private static DemoApplication instance;
	public final String PREF_USERNAME = "username";
	public final String PREF_SESION = "sessionid";
	private static final String PREF_PWD = "pwd";
	public final String PREF_UID = "uid";
	
	private String uid = null;
	private String userName = null;
	private String sessionId = null;
	private String password = null;
	private static final String SYS_USERNAME = "sysuname";
	private String sname = null;
	public final String PREF_TOKEN = "token";
	public final String PREF_APP_INFO = "appinfo";
	public final String PREF_IS_FIRST = "isfirst";
	private String utoken = null;
	/**
	 * finishActivity walks this list; addActivity appends to it.
	 */
	ArrayList<Activity> list = new ArrayList<Activity>();

	public void init() {
		UnCeHandler catchExcep = new UnCeHandler(this);
		// Applies to every thread in the process, including the main thread.
		Thread.setDefaultUncaughtExceptionHandler(catchExcep);
	}

	public void addActivity(Activity activity) {
		list.add(activity);
	}

	// 杀死该应用进程
	public void finishActivity() {
		// Finishes each registered non-null activity, then kills the process, so no code after
		// this call runs.
		for (Activity activity : list) {
			if (null != activity) {
				activity.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		int pid = android.os.Process.myPid();
		// 获取当前进程名
		String processAppName = getAppName(pid);
		// 取不到进程名时不做初始化
		if (processAppName == null || processAppName.equals("")) {
			return;
		}
		applicationContext = this;
		instance = this;
		init();
		// Empty URIs and failed loads both show empty_photo; images are cached in memory and on
		// disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo).cacheInMemory(true).cacheOnDisc(true).build();
		// Disk cache limit is 50 * 1024 * 1024 = 52,428,800 bytes and at most 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public String getUserName() {
		// A null cache re-reads the preferences on each call, so a key that is absent keeps
		// returning null.
		if (userName == null) {
			userName = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_USERNAME, null);
		}
		return userName;
	}

	public String getPassword() {
		if (password == null) {
			password = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_PWD, null);
		}
		return password;
	}

	public void setToken(String tokens) {
		// A null token is ignored, leaving both the stored and cached values unchanged.
		if (tokens != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			Editor editor = preferences.edit();
			// 存入SharedPreferences中
			if (editor.putString(PREF_TOKEN, tokens).commit()) {
				utoken = tokens;
			}
		}
	}

	public String getToken() {
		if (utoken == null) {
			utoken = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_TOKEN, null);
		}
		return utoken;
	}

	public void setSysUid(String userid) {
		if (userid != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			Editor editor = preferences.edit();
			// 存入SharedPreferences中
			if (editor.putString(PREF_UID, userid).commit()) {
				uid = userid;
			}
		}
	}

	public String getSysUid() {
		if (uid == null) {
			uid = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_UID, null);
		}
		return uid;
	}

	public String getSysUname() {
		if (sname == null) {
			sname = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(SYS_USERNAME, null);
		}
		return sname;
	}

	public void setUserName(String username) {
		if (username != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			Editor editor = preferences.edit();
			// 存入SharedPreferences中
			if (editor.putString(PREF_USERNAME, username).commit()) {
				userName = username;
			}
		}
	}

	public void setSessionid(String sessionid) {
		if (sessionid != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			Editor editor = preferences.edit();
			// 存入SharedPreferences中
			if (editor.putString(PREF_SESION, sessionid).commit()) {
				sessionId = sessionid;
			}
		}

	}

	/**
	 * Unlike setUserName there is no null check. In SharedPreferences a null value removes the
	 * key, which is how logout clears the password.
	 */
	public void setPassword(String pwd) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		Editor editor = preferences.edit();
		// 存入SharedPreferences中
		if (editor.putString(PREF_PWD, pwd).commit()) {
			password = pwd;
		}
	}

	public void setSysUname(String sysuname) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		Editor editor = preferences.edit();
		// 存入SharedPreferences中
		if (editor.putString(SYS_USERNAME, sysuname).commit()) {
			sname = sysuname;
		}

	}

	/**
	 * The argument itself is the preference key, so it shares a namespace with the fixed keys:
	 * getUinfo("token") returns the stored token.
	 */
	public String getUinfo(String hxuser) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		return preferences.getString(hxuser, null);
	}

	public void setUinfo(String hxuser, String realname) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(hxuser, realname).commit();
	}

	/**
	 * Returns null when nothing is stored or the stored text is not valid JSON.
	 */
	public JSONObject getAppInfo() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		String returns = preferences.getString(PREF_APP_INFO, null);
		JSONObject object = null;
		if (returns != null) {
			try {
				object = new JSONObject(returns);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	public void setAppInfo(JSONObject appinfo) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = preferences.edit();
		// A null appinfo removes the key, so getAppInfo then returns null.
		editor.putString(PREF_APP_INFO, appinfo == null ? null : appinfo.toString()).commit();
	}

	/**
	 * Resets Global.sessionid, removes the stored password and app info, and drops the shared
	 * WebMainActivity.views reference.
	 */
	public void logout() {
		Global.sessionid = "";
		setUserName(null);
		setPassword(null);
		setSessionid(null);
		setAppInfo(null);
		WebMainActivity.views=null;
	}

	/**
	 * Returns the name of the running process whose pid matches. The label lookup's result is
	 * unused; it only acts as a check. A process named "cn.sellelia.gzzs:remote" is not a package
	 * name, so getApplicationInfo throws, the catch skips it, and null is returned.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {

			}
		}
		return processName;
	}

	/**
	 * 获取配置项
	 * 
	 * @param key
	 *            名
	 */
	public String getConf(String key) {
		// A null or empty key returns null without touching the preferences.
		String s = null;
		if (key != null && !"".equals(key)) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.applicationContext);
			// An absent key gives null. Keys saved by setConf as "true" or "false" hold booleans,
			// and are read back as that text.
			if (settings.contains(key)) {
				s = String.valueOf(settings.getAll().get(key));
			}
		}
		return s;
	}

	/**
	 * 设置配置项
	 * 
	 * @param key
	 *            ,value
	 */
	public void setConf(String key, String value) {
		// Null values and null or empty keys are ignored. "true" and "false" become booleans,
		// anything else a string: setConf("isfirst","true") stores true, and getConf returns
		// "true".
		if (key != null && (value != null) && !"".equals(key)) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			Editor edit = settings.edit();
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
}
