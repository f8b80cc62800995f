/*
 * Each start reads connectivity, which also updates Global.NETWORK_STATE. The result goes to
 * MainActivity.setNetError while a MainActivity instance exists, and then the service stops.
 */
package cn.sellelia.gzzs.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.sellelia.gzzs.MainActivity;

/** Started on a connectivity change (action gzzs_gbxNetWorkDetect): updates the network state and the main screen's banner. */
public class NetworkDetectService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean connected = Utils.isNetWorkConnected(this);
		if (MainActivity.instance != null) {
			MainActivity.setNetError(connected);
		}
		// Stops only if no newer start has arrived. The service is not sticky, so it is not
		// restarted after being killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
