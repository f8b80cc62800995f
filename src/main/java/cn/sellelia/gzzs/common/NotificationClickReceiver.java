/*
 * Passes a broadcast's "content" extra to ShowMsgActivity.main.opJavaScript. That static field
 * must be set before the broadcast arrives.
 */
package cn.sellelia.gzzs.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.sellelia.gzzs.ShowMsgActivity;

public class NotificationClickReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// 获得自定义参数的值
		String value = intent.getStringExtra("content");
		ShowMsgActivity.main.opJavaScript(value);
	}
}
