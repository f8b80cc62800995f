/*
 * Holds the app's mutable, process-wide state as public static fields: the active project name and
 * the file names built from it, server base URLs, login and session values and timing settings,
 * all read and written directly by other classes. initApp builds a JSON table of known projects
 * with their base URLs and upload paths, and converMap flattens that table into appcach for string
 * lookups; initApp must run first because apps starts as null. setConfigs switches the active
 * project, rebuilding names and page URLs and then updating the main and web activities, while
 * setConfig makes a narrower switch that leaves the UI alone.
 */
package cn.sellelia.gzzs.common;

import android.os.Build;

import cn.sellelia.gzzs.MainActivity;
import cn.sellelia.gzzs.WebMainActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Global {

	public static int port = 80;
	
	public static boolean zipisDownload=false;
	public static String prosuffix = "db";
	public static String configsuffix = "bat";
	public static String pubilepath = "kw";
	public static String defaultpro = "gzzs_mbc";
	public static String proname = "gzzs_mbc";
	/**
	 * Built from prosuffix at class load; setConfigs and setConfig rebuild this and zip_upname
	 * when the project changes, so a change to the naming pattern must be made in all three
	 * places.
	 */
	public static String zipname = "gzzs_mbc." + prosuffix;
	public static String zip_upname = "gzzs_mbc_up." + prosuffix;
	public static String zipupname = "zip." + configsuffix;
	
	/**
	 * Plain input that getConKey encrypts; empty until assigned.
	 */
	public static String requestkey = "";
	public static boolean isgb = true;
	public static String propath = "http://portal-a.example/gzgbzsjz/";
	public static String BasePath = "http://portal-a.example/gzgbzsjz/";
	public static String fwqcenter = "http://portal-a.example/gzgbzsjz/";
	

	public static String MainUrl = "http://portal-a.example/gzgbzsjz/servlet/loginSession";
	public static String NetErrUrl = "file:///android_asset/www/neterr.html";
	/**
	 * Built once at class load from the initial base paths; setConfigs later rebuilds
	 * ZipVersionUrl from propath, but nothing in this class rebuilds VersionUrl.
	 */
	public static String VersionUrl = fwqcenter + "version/version.xml";
	public static String ZipVersionUrl = BasePath + "version/zip.json";
	public static String PGK = "cn.sellelia.gzzs";
	public static String CLS = "cn.sellelia.sendsms.ui.Sipdroid";
	public static String NonetWorkUrl = "file:///android_asset/www/neterr.html";
	public static final int LINES = 1;
	public static String[] app = new String[] { "analysis_num", "load_city", "load_county", "load_website", "load_website_mobile", "load_website_pc", "checkout_area" };
	// 对全程监听网络基础方法标志的命名
	public static boolean NETWORK_STATE = true;
	// 当前控制是否执行检测版本更新的操作。默认为执行检测版本的操作
	public static boolean isDetectVersion = true;
	public static boolean isIndexDv = false;
	// 当前判断的网页是否是启用jrpc调用api页面
	public static boolean isJrpc = (fwqcenter.indexOf("ZS") > -1);
	// 当前的主界面是否处于活动状态，默认为false
	public static boolean mainLive = false;

	// 当前系统用户登录的sessionid
	public static String sessionid = "";

	public static String uid = "";
	public static String u = "";
	public static String p = "";

	public static String jmkey = "YOUR_JM_KEY";
	public static String ViewText = "正在登录……";

	public static String versionCode = "";

	/**
	 * Captured when this class is loaded, not at login.
	 */
	public static long lasttime = System.currentTimeMillis();

	public static boolean start = false;

	public static int timeout = 16 * 1000;

	public static boolean isguide = false;

	public static int takentime = 60 * 60;

	public static String token = "";

	public static String version = "0.0.0";
	/**
	 * version is declared above, so this starts as MODEL~RELEASE~0.0.0.
	 */
	public static String sdkversion = getVersion();
	
	public static JSONObject timeconfig = null;
	
	public static JSONObject apps = null;
	
	/**
	 * Filled by converMap, mapping each project key to its fields as strings; repeated calls
	 * overwrite entries per project but never remove any.
	 */
	public static Map<String, Map<String, String>> appcach = new HashMap<String, Map<String, String>>();

	/**
	 * Assign version only through here if sdkversion should follow; setting the field directly
	 * leaves sdkversion stale.
	 */
	public static void setVersion(String versionName) {
		version = versionName;
		sdkversion = getVersion();
	}

	public static String getVersion() {
		// Joins device model, Android release and app version with "~", for example
		// MODEL~13~1.0.2.
		return Build.MODEL + "~" + Build.VERSION.RELEASE + "~" + version;
	}

	public static String getConKey() {
		// Stays empty if encryption throws, so callers get "" instead of an exception.
		String des_keystr = "";
		try {
			DES des = new DES("YOUR_DES_KEY");// 自定义密钥  
			des_keystr = des.encrypt(requestkey);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return des_keystr;
	}

	/**
	 * name becomes proname and the basis of both package file names, pcurl becomes propath and the
	 * base of the zip version URL, mobuel becomes BasePath; MainActivity.instance and
	 * WebMainActivity.views must already exist, since both are called below.
	 */
	public static void setConfigs(String name, String pcurl, String mobuel) {
		proname = name;
		zipname = proname + "." + prosuffix;
		zip_upname = proname + "_up." + prosuffix;
		propath = pcurl;
		BasePath = mobuel;
		
		// 保留 "http://" 加主机部分
		int hostEnd = MainUrl.replace("http://", "").indexOf("/") + 7;
		String url = MainUrl.substring(0, hostEnd);
		// MainUrl is overwritten, so the next call takes its host from this result; the host
		// survives but any earlier path does not.
		MainUrl =url + "/"+name+"/index.html";
		NetErrUrl =url + "/"+name+"/neterr.html";
		// Built from pcurl, not from BasePath.
		ZipVersionUrl = propath + "version/zip.json";
		MainActivity.instance.relValidateZips(false);
		// The bottom menu is shown only for hngzzs_gbx; switching to any other project hides it.
		if (proname.equals("hngzzs_gbx")) {
			MainActivity.instance.setBottomMenu(true);
		} else {
			MainActivity.instance.setBottomMenu(false);
		}
		// Runs a script in the web view that calls window.CallPhone.showLoad with a loading
		// message.
		WebMainActivity.views.loadUrl("javascript:(function(){window.CallPhone.showLoad('"+"正在加载..."+"');})()");
	}

	/**
	 * Sets proname to gzzs_gbx and uses url for both propath and BasePath, recomputing the file
	 * names, but leaves MainUrl, the zip version URL and the UI untouched.
	 */
	public static void setConfig(String name, String url) {
		System.out.println("---------------------------------------cfg----------------" + url);
		Global.proname = "gzzs_gbx";
		Global.zipname = Global.proname + "." + Global.prosuffix;
		Global.zip_upname = Global.proname + "_up." + Global.prosuffix;
		Global.propath = url;
		Global.BasePath = Global.propath + "";
	}

	public static void converMap() {
		// apps must already be set by initApp; when it is null this line throws
		// NullPointerException.
		Iterator<?> it = apps.keys();
		while (it.hasNext()) {
			try {
				String key = it.next().toString();
				// A JSONException on one project is printed and that project skipped; the loop
				// continues with the rest.
				JSONObject value = apps.getJSONObject(key);
				Iterator<?> ti = value.keys();
				Map<String, String> info = new HashMap<String, String>();
				while (ti.hasNext()) {
					String tkey = ti.next().toString();
					String tvalue = value.getString(tkey);
					info.put(tkey, tvalue);
				}
				appcach.put(key, info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	  public static void initApp() {
	    // Replaces the whole table on every call, dropping earlier entries.
	    apps = new JSONObject();
	    try {

	      JSONObject zsgzzs_gbx = new JSONObject();
	      zsgzzs_gbx.put("pcurl", "http://platform-b.example:88/");
	      zsgzzs_gbx.put("url", "http://platform-b.example:88/ZSHEC/");
	      zsgzzs_gbx.put("upload", "servlet/FileUpload/upload");
	      // Only this project carries the issys and isjrpc flags.
	      zsgzzs_gbx.put("issys", "y");
	      zsgzzs_gbx.put("isjrpc", "y");
	      zsgzzs_gbx.put("sessionid", "");

	      JSONObject hngzzs_gbx = new JSONObject();
	      hngzzs_gbx.put("pcurl", "http://platform-b.example:88/csgzzs_gbx/");
	      hngzzs_gbx.put("url", "http://platform-b.example:88/csgzzs_gbx/");
	      hngzzs_gbx.put("upload", "servlet/FileUpload/upload");
	      hngzzs_gbx.put("sessionid", "");

	      JSONObject hxw = new JSONObject();
	      hxw.put("pcurl", "http://www.site-c.example/");
	      hxw.put("url", "http://www.site-c.example/");
	      hxw.put("upload", "servlet/FileUpload/upload");
	      hxw.put("sessionid", "");

	      JSONObject tqw = new JSONObject();
	      tqw.put("pcurl", "http://www.site-d.example/");
	      tqw.put("url", "http://www.site-d.example/qztx/mobile/");
	      tqw.put("upload", "servlet/FileUpload/upload");
	      tqw.put("sessionid", "");

	      JSONObject xtkt = new JSONObject();
	      xtkt.put("pcurl", "http://203.0.113.13:8000/");
	      xtkt.put("url", "http://203.0.113.13:8000/xtclass_m/");
	      xtkt.put("upload", "servlet/FileUpload/upload");
	      xtkt.put("sessionid", "");

	      // 默认项目(defaultpro)：pageBack 返回默认项目、上传图片时读取
	      JSONObject gzzs_mbc = new JSONObject();
	      // Takes propath and BasePath as they are at call time, so calling initApp after
	      // setConfigs stores the switched URLs under the default project key.
	      gzzs_mbc.put("pcurl", propath);
	      gzzs_mbc.put("url", BasePath);
	      gzzs_mbc.put("upload", "servlet/FileUpload/upload");
	      gzzs_mbc.put("sessionid", "");

	      // Keyed by defaultpro, which starts equal to proname, so before any switch the active
	      // project's entry is found under its own name.
	      apps.put(defaultpro, gzzs_mbc);
	      apps.put("gzzs_gbx", zsgzzs_gbx);
	      apps.put("hngzzs_gbx", hngzzs_gbx);
	      apps.put("hxw", hxw);
	      apps.put("tqw", tqw);
	      apps.put("xtkt", xtkt);

	    } catch (JSONException e) {
	      e.printStackTrace();
	    }

	  }
}
