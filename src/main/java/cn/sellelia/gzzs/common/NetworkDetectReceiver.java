/*
 * Answers any broadcast by starting this app's own service for the "gzzs_gbxNetWorkDetect" action;
 * nothing from the received intent is passed on.
 */
package cn.sellelia.gzzs.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkDetectReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent received) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("gzzs_gbxNetWorkDetect");  
		intent.setPackage(context.getPackageName());
		context.startService(intent);  
	}
}
