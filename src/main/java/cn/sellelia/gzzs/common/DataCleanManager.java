/*
 * Removes all cookies from the process-wide WebView cookie store and flushes the change to
 * persistent storage.
 */
package cn.sellelia.gzzs.common;

import android.content.Context;
import android.webkit.CookieManager;

/** Clears data the web views keep. */
public class DataCleanManager {

	/** 清除 WebView 的 cookie（context 为调用方所传，CookieManager 为进程共享） */
	public static void removeCookie(Context context) {
		CookieManager cm = CookieManager.getInstance();
		cm.removeAllCookies(null);
		cm.flush();
	}
}
