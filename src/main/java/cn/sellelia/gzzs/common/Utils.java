/*
 * Static helpers that share state across calls. isNetWorkConnected mirrors its answer into
 * Global.NETWORK_STATE, notification ids come from a counter, and click debouncing keeps the last
 * allowed time per key.
 */
package cn.sellelia.gzzs.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.sellelia.gzzs.R;

/** Common helpers: network state, notifications, settings, click debounce, caches, text and sizes. */
public class Utils {
	private static final String CHANNEL = "gzzs";
	/**
	 * Counts up so each non-system notification gets a new id and stays separate.
	 */
	private static int notifyId = 0;
	/**
	 * Holds the last time each key was allowed by isOutTime; entries are never removed.
	 */
	private static Map<String, Long> lastTimes = new HashMap<String, Long>();

	/** 网络是否连接，结果同时存入 Global.NETWORK_STATE */
	public static boolean isNetWorkConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		Global.NETWORK_STATE = info != null && info.isConnected();
		return Global.NETWORK_STATE;
	}

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/** 当前网络类型：wifi、2g、3g、4g，无网络为 none */
	public static String getInterState(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// For mobile networks, the listed 2G subtypes and LTE are mapped; every other subtype,
		// unknown included, reports "3g".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		default:
			return "3g";
		}
	}

	/** 当前接入点名称（小写），取不到时为 "unkwon" */
	public static String getNetApn(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		String apn = info == null ? null : info.getExtraInfo();
		// The literal "unkwon" is returned when there is no network or no extra info.
		return apn == null || apn.length() == 0 ? "unkwon" : apn.toLowerCase();
	}

	/** 打开系统设置："net" 为无线和网络设置，其他为设置首页 */
	public static void openNetworkSettings(Context context, String type) {
		Intent intent = new Intent("net".equals(type) ? Settings.ACTION_WIRELESS_SETTINGS : Settings.ACTION_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 发通知。sys 为 true 时是应用的状态通知（id 为 R.string.app_name），否则每次一条新通知；
	 * call 不为空时点击通知广播给 NotificationClickReceiver，以 content 执行这段脚本。
	 */
	public static void addNotification(NotificationManager nm, Context context, String ticker, String title, String text, String call,
			boolean sys) {
		// System notifications share one fixed id, so each replaces the previous one.
		int id = sys ? R.string.app_name : ++notifyId;
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(ticker)
				.setContentTitle(title == null ? ticker : title).setContentText(text).setAutoCancel(true).setWhen(System.currentTimeMillis());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are required from Android O on; creating an existing channel again does no
			// harm.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL);
		}
		if (call != null) {
			Intent intent = new Intent(context, NotificationClickReceiver.class);
			intent.putExtra("content", call);
			// The id doubles as the request code, so each notification keeps its own
			// PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when an id repeats, as the
			// system id does.
			builder.setContentIntent(PendingIntent.getBroadcast(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(id, builder.build());
	}

	/** 读配置（默认 SharedPreferences），没有时为 null */
	public static String getConf(String key, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	public static void setConf(String key, String value, Context context) {
		// commit writes synchronously, so the value is stored when this returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/** 同一 key 距上次放行超过 500 毫秒才返回 true（防重复点击） */
	public static boolean isOutTime(String key) {
		return isOutTime(key, 500);
	}

	public static boolean isOutTime(String key, int ms) {
		long now = System.currentTimeMillis();
		Long last = lastTimes.get(key);
		// A refused call does not update the time: with 500 ms, calls at 0, 300 and 600 ms return
		// true, false, true.
		if (last != null && now - last < ms) {
			return false;
		}
		lastTimes.put(key, now);
		return true;
	}

	/** 清除图片加载器的内存和磁盘缓存 */
	public static void ClearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	/** 删除 file 下的所有内容；depth 为 0 时保留 file 本身 */
	public static void delFile(int depth, File file) {
		// listFiles returns null for a plain file, which is then simply deleted. Children go
		// first, so directories are empty by the time they are deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delFile(depth + 1, f);
			}
		}
		if (depth > 0) {
			file.delete();
		}
	}

	/** 是否为 http/https 地址 */
	public static boolean checkUrl(String url) {
		// The match is case-insensitive and ignores surrounding spaces, but rejects any whitespace
		// inside.
		return url != null && url.trim().matches("(?i)https?://\\S+");
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** 字数：汉字（非 ASCII 字符）算两个 */
	public static int getWordCount(String s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			// Any char above 255 counts as 2, so Latin-1 letters count once.
			n += s.charAt(i) > 255 ? 2 : 1;
		}
		return n;
	}

	/** 截取前 len 个字数（汉字算两个）的部分 */
	public static String getHZSubstr(String s, int len) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			n += s.charAt(i) > 255 ? 2 : 1;
			if (n > len) {
				// Stops before the char that would exceed len: "ab汉字" with len 3 gives "ab",
				// because 汉 brings the count to 4.
				return s.substring(0, i);
			}
		}
		return s;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, so 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String md5(String s) {
		return Md5.MD5(s);
	}
}
