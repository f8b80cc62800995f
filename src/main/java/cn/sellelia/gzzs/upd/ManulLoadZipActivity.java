/*
 * Manual trigger for the zip resource check. It starts the service for action
 * "gzzs_gbxZipLoadService", the action that LoadZipService broadcasts on, and listens for that
 * action. A failed lookup shows a config error toast. A true "flag" extracts the zip and update
 * URLs from the version text and opens UpdateZipActivity. Every outcome finishes this activity.
 */
package cn.sellelia.gzzs.upd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sellelia.gzzs.common.Global;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManulLoadZipActivity extends Activity {
	private ManulVersionReceiver verReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Offline, nothing is started and the activity stays open with no result to wait for.
		if (Global.NETWORK_STATE) {
			Intent verIntent = new Intent();
			verIntent.setAction("gzzs_gbxZipLoadService");
			verIntent.setPackage(getPackageName());
			this.startService(verIntent);
		} else {
			Toast.makeText(this, "你的网络已关闭，请打开！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onStart() {
		if (verReceiver == null) {// 回到前台时沿用已注册的接收器，onDestroy注销
			verReceiver = new ManulVersionReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("gzzs_gbxZipLoadService");
			this.registerReceiver(verReceiver, filter);
		}
		super.onStart();
	}



	@Override
	protected void onDestroy() {
		unregisterReceiver(this.verReceiver);
		Intent i = new Intent();
		i.setAction("gzzs_gbxZipLoadService");
		i.setPackage(getPackageName());
		this.stopService(i);
		super.onDestroy();
	}

	private class checkLisenner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (Global.NETWORK_STATE) {
				Intent verIntent = new Intent();
				verIntent.setAction("gzzs_gbxZipLoadService");
				verIntent.setPackage(getPackageName());
				ManulLoadZipActivity.this.startService(verIntent);
			} else if(Global.zipisDownload){
				Toast.makeText(ManulLoadZipActivity.this, "你的网络已关闭，请打开！",
						Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(ManulLoadZipActivity.this, "你的网络已关闭,无法加载初始资源无法使用,请打开！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class ManulVersionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getStringExtra("suss").toString().equals("n")){
				Toast.makeText(ManulLoadZipActivity.this, "应用程序包配置文件异常，程序初始化失败！", Toast.LENGTH_SHORT).show();
				ManulLoadZipActivity.this.finish();
			}else {
				boolean flag = intent.getBooleanExtra("flag", false);
				System.out.println(Global.zipisDownload+"-------监听版本---------------"+flag);
				if (flag) {
					// The "version" extra is the map's text form from the service, parsed back
					// into a map here.
					Map version = Utils.getMapForJson(intent
							.getStringExtra("version").toString());
					Intent update = new Intent();
					String zipUrl="";
					try {
						// The nested "version" entry is read as a JSONObject. If the key lookup
						// throws, zipUrl stays "", and a missing value becomes the text "null"
						// through the concatenation.
						zipUrl = ((JSONObject)version.get("version")).get("zipUrl")+"";
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Taken from the top level of the map, not from the nested "version" object.
					String upzipUrl= version.get("upUrl")+"";
					System.out.println(zipUrl+"------------_--------------------_--------------------_"+upzipUrl);
					update.putExtra("zipUrl", zipUrl);
					update.putExtra("upzipUrl", upzipUrl);
					update.setClass(ManulLoadZipActivity.this,
							UpdateZipActivity.class);
					ManulLoadZipActivity.this.startActivity(update);
					ManulLoadZipActivity.this.finish();
				} else if (cn.sellelia.gzzs.common.Global.isIndexDv) {
					ManulLoadZipActivity.this.finish();
				} else {
					ManulLoadZipActivity.this.finish();
				}
			}
		}

	}
}
