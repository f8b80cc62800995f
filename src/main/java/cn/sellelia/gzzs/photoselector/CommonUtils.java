package cn.sellelia.gzzs.photoselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 打开选图、预览页面的工具方法。
 */
public class CommonUtils {

	/** 打开页面并等待结果，max 为最多可选张数 */
	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode, int max) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra("max", max);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 带参数打开页面 */
	public static void launchActivity(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
